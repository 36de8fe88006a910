/*
 * Mirrors local playback requests onto a cast device reported by CastService. Connection status
 * feeds isPlayerConnected. Each change to true runs start(), which combines the current remote
 * player with the queued video. For every new pair it re-binds progress, the stop signal and the
 * status mapping. Each change to false clears those subscriptions and resets video, state and
 * progress. startPlayVideo only pushes into a subject, so it can be called before a device
 * connects, and the request is kept until a player appears or the connection drops.
 */
package co.cytero.core.data.playback

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.cast.CastService
import co.cytero.core.data.playback.player.RemoteVideoPlayer
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Adds to PlaybackController a stream of the cast player, present only while one is available, and
 * a command to stop what that player is playing.
 */
interface RemotePlaybackController : PlaybackController {
    val remoteVideoPlayer: Observable<Optional<RemoteVideoPlayer>>

    fun stopCurrentVideo()

    class Impl(
        private val castService: CastService,
        disposable: GlobalDisposable,
        private val schedulersSet: SchedulersSet
    ) : RemotePlaybackController {

        // Last requested video and its start position, with None when nothing is queued; as a
        // BehaviorSubject it hands the request made earlier to the subscription start() creates on
        // each connect.
        private val currentVideoWithProgress = BehaviorSubject.createDefault<Optional<Pair<PlaybackController.VideoViewData, Long>>>(None)
        // A PublishSubject keeps no value, so a stop requested while no player is bound is dropped
        // rather than applied later.
        private val stopCurrentVideoSignal = PublishSubject.create<Unit>()

        // Owns the subscription made by start(); clearing it on disconnect keeps a later connect
        // from stacking a second pipeline on top of the first.
        private val internalDisposable = disposable.newChildDisposable()

        private val isPlayerConnected = BehaviorSubject.createDefault(false)
        override fun isPlayerConnected() = isPlayerConnected

        override val state = BehaviorSubject.createDefault<PlaybackController.State>(PlaybackController.State.Idle)

        override val currentVideo = currentVideoWithProgress.map {video ->
            if (video is Some) Some(video.value.first.playingVideoEntity.video) else
                None
        }

        override val remoteVideoPlayer = castService.remoteVideoPlayer

        override val currentProgress = PublishSubject.create<PlaybackController.Progress>()

        init {
            // Only Connected maps to true; every other status counts as disconnected.
            disposable += castService.status.subscribeNoErrors { isPlayerConnected.onNext(it == CastService.Status.Connected) }

            // The default false passes through at subscription, so stop() also runs once at
            // construction; distinctUntilChanged keeps repeated statuses from restarting or
            // resetting anything.
            disposable += isPlayerConnected.distinctUntilChanged().subscribeNoErrors { if (it) start(internalDisposable) else {
                internalDisposable.clear()
                // Runs after clear(), so the reset values emitted below no longer reach any remote
                // player.
                stop()
            } }
        }

        // Only queues the request; the player receives it through start() once connected.
        override fun startPlayVideo(data: PlaybackController.VideoViewData, position: Long, autoPlay: Boolean) {
            currentVideoWithProgress.onNext(Some(data to position))
        }

        override fun stopCurrentVideo() {
            stopCurrentVideoSignal.onNext(Unit)
        }

        override fun disconnect() {
            castService.disconnect(true)
        }

        private fun start(disposable: AddDisposable) {
            val disposables = disposable.newChildDisposable()
            // Every new player or video request rebuilds the inner subscriptions;
            // distinctUntilChanged compares the pair by equality, so the same player with the same
            // data and position does not restart playback, and observeOn sends player calls to the
            // main scheduler.
            Observables.combineLatest(castService.remoteVideoPlayer, currentVideoWithProgress)
                .distinctUntilChanged()
                .observeOn(schedulersSet.main)
                .subscribeNoErrors { (remoteVideoPlayer, currentVideo) ->
                    disposables.clear()
                    // If either side is None the inner subscriptions stay cleared, so the previous
                    // player no longer drives progress or state.
                    if( remoteVideoPlayer is Some && currentVideo is Some) {
                        remoteVideoPlayer.value.startPlayVideo(currentVideo.value.first, currentVideo.value.second)

                        disposables += remoteVideoPlayer.value.progress.subscribeNoErrors(currentProgress)

                        // The stop signal is bound to this player only and is dropped again when
                        // the pair changes.
                        disposables += stopCurrentVideoSignal.subscribeNoErrors { remoteVideoPlayer.value.stop() }

                        disposables += remoteVideoPlayer.value.status.distinctUntilChanged()
                            .subscribeNoErrors {
                                // An Unknown status is shown as Idle, the same as Idle itself.
                                state.onNext(when(it) {
                                    RemoteVideoPlayer.Status.Idle -> PlaybackController.State.Idle
                                    RemoteVideoPlayer.Status.Finished -> PlaybackController.State.Ended
                                    RemoteVideoPlayer.Status.Paused -> PlaybackController.State.Pausing
                                    RemoteVideoPlayer.Status.Playing -> PlaybackController.State.Playing
                                    RemoteVideoPlayer.Status.Buffering -> PlaybackController.State.Buffering
                                    RemoteVideoPlayer.Status.Unknown -> PlaybackController.State.Idle
                                })
                            }
                    }
                }.also { disposable += it }
        }

        // Resets to no video, disconnected, Idle and zero progress so observers stop showing the
        // last remote session.
        private fun stop() {
            currentVideoWithProgress.onNext(None)
            isPlayerConnected.onNext(false)
            state.onNext(PlaybackController.State.Idle)
            currentProgress.onNext(PlaybackController.Progress(0, 0))
        }
    }
}
