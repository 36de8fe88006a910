package co.cytero.core.data.playback.quality

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.playback.Quality
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Applies the chosen quality to each video's tracks: the track of that height, else the nearest
 * lower one, else the lowest; Auto lets the player adapt.
 */
interface VideoQualityProcessor {
    /** The quality the current video plays at (Auto while adapting). */
    val selectedQuality: Observable<Quality>

    /** Auto, then the heights the current video offers, highest first. */
    val qualities: Observable<List<Quality>>

    /** Makes [quality] the one chosen for every video. */
    fun select(quality: Quality)

    class Impl(
        player: LocalVideoPlayer,
        selector: VideoQualitySelector,
        private val globalQualitiesSource: GlobalQualitiesSource,
        schedulers: SchedulersSet,
        disposable: GlobalDisposable
    ) : VideoQualityProcessor {
        override val selectedQuality = BehaviorSubject.createDefault<Quality>(Quality.Auto)

        override val qualities: Observable<List<Quality>> = player.qualities.map { qualities ->
            listOf<Quality>(Quality.Auto) + qualities.toNullable().orEmpty().map { it.format.height }.filter { it > 0 }
                .distinct().sortedDescending().map { Quality.Manual(it) }
        }

        override fun select(quality: Quality) {
            globalQualitiesSource.quality = quality
        }

        init {
            disposable += Observables.combineLatest(player.qualities, globalQualitiesSource.qualityChanges)
                .distinctUntilChanged()
                .observeOn(schedulers.main)
                .subscribeNoErrors { (qualities, quality) ->
                    val tracks = qualities.toNullable()?.filter { it.format.height > 0 }
                    if (tracks.isNullOrEmpty()) return@subscribeNoErrors
                    val track = (quality as? Quality.Manual)?.let { manual ->
                        tracks.filter { it.format.height <= manual.resolution }.maxByOrNull { it.format.height }
                            ?: tracks.minByOrNull { it.format.height }
                    }
                    selector.select(track)
                    selectedQuality.onNext(track?.let { Quality.Manual(it.format.height) } ?: Quality.Auto)
                }
        }
    }
}
