package co.cytero.core.data.playback.quality

import co.cytero.core.data.entity.playback.Quality
import io.reactivex.Observable

/**
 * The quality of the video now playing, for the settings sheet.
 */
interface CurrentVideoQualitiesSource {
    val selectedQuality: Observable<Quality>

    /** The qualities the settings sheet offers for the current video. */
    val qualities: Observable<List<Quality>>

    fun select(quality: Quality)

    class Impl(private val processor: VideoQualityProcessor) : CurrentVideoQualitiesSource {
        override val selectedQuality = processor.selectedQuality
        override val qualities = processor.qualities
        override fun select(quality: Quality) = processor.select(quality)
    }
}
