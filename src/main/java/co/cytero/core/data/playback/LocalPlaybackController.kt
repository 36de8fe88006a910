/*
 * Adapts a local video player to the shared playback-controller contract. It maps the player's own
 * state stream onto controller states and takes progress from the player only while a video is
 * buffering, playing or paused. An enabled flag gates starting a video and, through the init
 * subscription, pauses the player when it turns false. A connected flag records whether a UI is
 * attached. Both init subscriptions are added to the disposable passed in, so they run from
 * construction on.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.toBoolean
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

interface LocalPlaybackController : PlaybackController {
    fun handleUiClosed()
    fun handleUiConnected()
    fun handleUiDisconnected()
    fun setPlayerEnable()
    fun setPlayerDisable()
    fun pause()
    fun resume()
    fun stopLocalPlayer()
    fun isEnabled(): Observable<Boolean>
    val uiClosedSignal: Observable<Unit>
    val player: LocalVideoPlayer

    class Impl(
        override val player: LocalVideoPlayer,
        disposable: GlobalDisposable,
        private val mediaItemWrapperFactory: MediaItemWrapperFactory,
    ) : LocalPlaybackController {
        override val uiClosedSignal = PublishSubject.create<Unit>()
        /**
         * Starts true, so the controller counts as connected before any UI reports in; only
         * handleUiConnected and handleUiDisconnected change it.
         */
        private val isPlayerConnected = BehaviorSubject.createDefault(true)
        override val state = BehaviorSubject.createDefault<PlaybackController.State>(PlaybackController.State.Idle)
        /**
         * Starts false, so startPlayVideo does nothing until setPlayerEnable has been called.
         */
        private val isEnabled = BehaviorSubject.createDefault(false)

        override val currentVideo = BehaviorSubject.createDefault<Optional<VideoInfoEntity>>(None)
        /**
         * distinctUntilChanged keeps a repeated state from resubscribing to player progress, and
         * switchMap drops the old progress stream on each real change. For example, a move from
         * Playing to Ended emits a single Progress(0, 0).
         */
        override val currentProgress = state.distinctUntilChanged()
            .switchMap {
                when (it) {
                    PlaybackController.State.Buffering,
                    PlaybackController.State.Playing,
                    PlaybackController.State.Pausing -> player.progress

                    else -> Observable.just(PlaybackController.Progress(0, 0))
                }
            }

        init {
            disposable += player.state
                .distinctUntilChanged()
                .doOnNext { state ->
                    // Drop the current video once playback is idle or finished
                    if (state == LocalVideoPlayer.PlayerState.Idle || state == LocalVideoPlayer.PlayerState.Ended) {
                        // This runs before the state mapping below, so currentVideo is already
                        // None when subscribers see Idle or Ended.
                        currentVideo.onNext(None)
                    }
                }
                .subscribeNoErrors {
                    state.onNext(
                        when (it) {
                            LocalVideoPlayer.PlayerState.Idle -> PlaybackController.State.Idle
                            // A player that is loaded but not playing is reported as Pausing.
                            LocalVideoPlayer.PlayerState.Ready -> PlaybackController.State.Pausing
                            LocalVideoPlayer.PlayerState.Playing -> PlaybackController.State.Playing
                            LocalVideoPlayer.PlayerState.Buffering -> PlaybackController.State.Buffering
                            LocalVideoPlayer.PlayerState.Ended -> PlaybackController.State.Ended
                        }
                    )
                }

            // Pause the player whenever it gets disabled
            disposable += isEnabled()
                .distinctUntilChanged()
                .filterFalse()
                .subscribeNoErrors {
                    player.pause()
                }
        }

        override fun isPlayerConnected() = isPlayerConnected
        override fun isEnabled() = isEnabled

        override fun startPlayVideo(data: PlaybackController.VideoViewData, position: Long, autoPlay: Boolean) {
            // Requests made while disabled are dropped, not queued.
            if (isEnabled.value.toBoolean()) {
                // currentVideo is set before the media item reaches the player, so listeners see
                // the new video before any player state change it causes.
                currentVideo.onNext(Some(data.playingVideoEntity.video))
                val mediaItem = mediaItemWrapperFactory.create(data.url, data.ads)
                player.setMediaItem(mediaItem, position)
                // Without autoPlay, resume is not called here; playback waits for a later
                // resume().
                if (autoPlay) {
                    player.resume()
                }
            }
        }

        override fun handleUiClosed() {
            // A PublishSubject does not replay, so only subscribers present at this moment receive
            // the signal.
            uiClosedSignal.onNext(Unit)
        }

        override fun setPlayerEnable() = isEnabled.onNext(true)

        override fun setPlayerDisable() = isEnabled.onNext(false)

        override fun handleUiConnected() = isPlayerConnected.onNext(true)

        override fun handleUiDisconnected() = isPlayerConnected.onNext(false)

        override fun stopLocalPlayer() {
            player.stop()
        }

        override fun pause() {
            player.pause()
        }

        override fun resume() {
            player.resume()
        }

        override fun disconnect() {
            // Does the same as stopLocalPlayer.
            player.stop()
        }
    }
}
