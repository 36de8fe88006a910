package co.cytero.core.data.playback.quality

import co.cytero.core.data.entity.playback.Quality
import io.reactivex.Observable

/**
 * The quality of the video now playing, for the settings sheet.
 */
interface CurrentVideoQualitiesSource {
    val selectedQuality: Observable<Quality>

    class Impl(processor: VideoQualityProcessor) : CurrentVideoQualitiesSource {
        override val selectedQuality = processor.selectedQuality
    }
}
