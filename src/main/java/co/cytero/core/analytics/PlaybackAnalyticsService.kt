/*
 * Turns playback events for the queue's current video into analytics calls. Each time the current
 * video changes, the previous video's subscriptions are cleared and a new set is built for the new
 * video. That set reports load failures, the first buffering-to-playing transition as load time,
 * and the total time spent playing. When it is disposed, it reports the video as watched or
 * skipped, then as ended.
 */
package co.cytero.core.analytics

import co.cytero.common.data.LoadUrlException
import co.cytero.core.analytics.entity.LoadVideoErrorType
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.PlaybacksController
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.diff
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.extenstions.rx2.withLatestFrom

import com.gojuno.koptional.Some

interface PlaybackAnalyticsService {
    class Impl(
        val playbackAnalytics: PlaybackAnalytics,
        private val timeProvider: TimeProvider,
        disposable: AddDisposable,
        private val playbacksController: PlaybacksController,
        private val queueController: PlaybackQueueController
    ) : PlaybackAnalyticsService {
        /**
         * Child of the injected disposable, holding only the current video's subscriptions, so
         * they can be cleared without dropping the currentVideo subscription itself.
         */
        private val processingDisposable: Disposables = disposable.newChildDisposable()
        init {
            disposable += queueController.currentVideo.subscribeNoErrors {
                // Clearing first ends the old video's set before the new one starts; when no video
                // is current, the old set is cleared and nothing replaces it.
                processingDisposable.clear()
                if (it is Some) {
                    processEvents(it.value, processingDisposable)
                }
            }
        }

        private fun processEvents(playingVideo: PlayingVideoEntity, disposable: AddDisposable) {
            // These locals belong to one video's closures and are shared by its subscriptions; the
            // boot time captured here is the start for the load-time measure.
            var playingTime = 0L
            val timeSinceBoot = timeProvider.timeSinceBoot
            var lastVideoProgress: PlaybackController.Progress? = null

            // Every Error state emitted while this video is current is tracked, not only the first
            // one.
            disposable += queueController.state.ofType(PlaybackQueueController.State.Error::class.java).subscribeNoErrors { loadFail ->
                playbackAnalytics.trackVideoLoadFailed(
                    playingVideo.video,
                    playingVideo.channel,
                    when (loadFail.error) {
                        is LoadUrlException.PaymentRequired -> LoadVideoErrorType.RequiresBundle
                        is LoadUrlException.Geoblocked -> LoadVideoErrorType.GeoBlocked
                        else -> LoadVideoErrorType.Unavailable
                    }
                )
            }
            // diff pairs each state with the one before it, and takeFirst limits the load report
            // to the first Buffering-to-Playing change.
            disposable += playbacksController.state.diff().filter { (old, new) -> old == PlaybackController.State.Buffering && new == PlaybackController.State.Playing }
                .takeFirst()
                .subscribeNoErrors {
                    // For example, start 1000 and playing at 3500 give loadedAfter 2500, in
                    // timeProvider's units.
                    val loadedAfter = timeProvider.timeSinceBoot - timeSinceBoot
                    playbackAnalytics.trackVideoLoaded(
                        playingVideo.video,
                        playingVideo.channel,
                        loadedAfter
                    )
                }

            // Accumulates the time spent in the playing state between state changes
            disposable += playbacksController.state.map { it == PlaybackController.State.Playing }.startWith(false).distinctUntilChanged().map { it to timeProvider.timeSinceBoot }
                .diff()
                .withLatestFrom(playbacksController.progress)
                .subscribeNoErrors { (old, progress) ->
                    val (prev, curr) = old
                    // startWith(false) gives the first real change a prior value, and
                    // distinctUntilChanged makes every pair a toggle; playing at 10000 and then
                    // paused at 16000 adds 6000.
                    val (wasPlaying, start) = prev
                    val end = curr.second

                    if (wasPlaying) {
                        playingTime += end - start
                        // Keeps the progress sampled when a playing stretch ends; a stretch still
                        // running at dispose adds nothing.
                        lastVideoProgress = progress
                    }
                }

            // Reports the watch summary once processing of this video is disposed
            disposable += Observables.doOnDispose {
                // Only a total strictly above the threshold counts as watched; 4000 or 5000 is
                // reported as skipped.
                if (playingTime > VIDEO_SKIPPED_THRESHOLD) {
                    lastVideoProgress?.also { progress ->
                        when (playingVideo) {
                            is PlayingVideoEntity.LiveEvent -> {
                                // Live events are reported without duration or position.
                                playbackAnalytics.trackLiveEventWatched(
                                    playingVideo.video,
                                    playingVideo.channel,
                                    playingTime
                                )
                            }
                            else -> {
                                playbackAnalytics.trackVideoWatched(
                                    playingVideo.video,
                                    playingVideo.channel,
                                    playingTime,
                                    progress.duration,
                                    progress.position
                                )
                            }
                        }
                    }
                } else {
                    playbackAnalytics.trackVideoSkipped(playingVideo.video, playingVideo.channel)
                }
                // Sent after either branch, so every disposed video ends with this call.
                playbackAnalytics.trackVideoEnded(
                    playingVideo.video,
                    playingVideo.channel
                )

            }
        }
    }

    companion object {
        /**
         * 5 * 1000 = 5000, compared directly against accumulated timeSinceBoot differences.
         */
        const val VIDEO_SKIPPED_THRESHOLD = 5 * 1000
    }
}
