/*
 * Routes playback between a local and a remote player, and the remote player takes over whenever
 * it reports a connection. State and progress come from whichever player is active. The requested
 * video is combined with the remote connection stream, so connecting or disconnecting hands the
 * same video to the other player at the position the previous player reached. Local UI connection
 * changes pause or resume the local player.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.playback.PlaybackController.Progress
import co.cytero.core.data.playback.PlaybackController.State
import co.cytero.core.data.playback.PlaybackController.VideoViewData
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterByLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface PlaybacksController {

    val clearQueueSignal: Observable<Unit>

    val state: Observable<State>
    val progress: Observable<Progress>
    val uiConnected: Observable<Boolean>

    fun disconnect()

    fun setCurrentVideo(data: VideoViewData)

    fun stopCurrentVideo()

    class Impl(
        private val localPlaybackController: LocalPlaybackController,
        private val remotePlaybackController: RemotePlaybackController,
        disposable: GlobalDisposable,
        backgroundSettingsProvider: PlaybackBackgroundSettingsProvider
    ) : PlaybacksController {

        // Holds the requested video as Some, or None after a stop; since combineLatest keeps the
        // latest value, a None stops later connection changes from restarting a stopped video.
        private val videoToPlay = PublishSubject.create<Optional<VideoViewData>>()
        override val clearQueueSignal = PublishSubject.create<Unit>()

        // True while either player reports a connection, with repeated results dropped.
        override val uiConnected =
            Observables.combineLatest(
                localPlaybackController.isPlayerConnected(),
                remotePlaybackController.isPlayerConnected()
            ) { isLocalConnected, isRemoteConnected ->
                isLocalConnected || isRemoteConnected
            }.distinctUntilChanged()

        // For remote connection values true, true, false, this switches once to remote state and
        // then to local state, dropping the previous source on each switch.
        override val state =
            remotePlaybackController.isPlayerConnected()
                .distinctUntilChanged()
                .switchMap {
                    if (it)
                        remotePlaybackController.state
                    else
                        localPlaybackController.state
                }

        // Follows the same remote connection rule as state, so progress and state come from the
        // same player.
        override val progress =
            remotePlaybackController.isPlayerConnected()
                .distinctUntilChanged()
                .switchMap {
                    if (it)
                        remotePlaybackController.currentProgress
                    else
                        localPlaybackController.currentProgress
                }

        init {
            // The local player is disabled while a remote player is connected and enabled again
            // when it drops.
            disposable += remotePlaybackController.isPlayerConnected()
                .distinctUntilChanged()
                .subscribeNoErrors { isRemoteConnected ->
                    if (isRemoteConnected) {
                        localPlaybackController.setPlayerDisable()
                    } else {
                        localPlaybackController.setPlayerEnable()
                    }
                }

            // Fires when a video is set while remote is connected, or when remote connects with a
            // video set. It starts remote playback at the local player's last position, or 0 if
            // none was reported, with autoplay on. Nothing fires until both streams have emitted.
            disposable += Observables.combineLatest(
                videoToPlay,
                remotePlaybackController.isPlayerConnected().distinctUntilChanged()
            ).filter { (video, isConnected) -> video is Some && isConnected }
                .withLatestFrom(
                    localPlaybackController.currentProgress.startWith(Progress(0, 0))
                ) { (video, _), progress -> video.toNullable()!! to progress }
                .subscribeNoErrors { (video, progress) ->
                    remotePlaybackController.startPlayVideo(
                        video, progress.position, true
                    )
                }

            // This is the reverse hand-off when remote is not connected. It resumes locally at the
            // remote's last position and autoplays unless the remote was last Pausing.
            disposable += Observables.combineLatest(
                videoToPlay,
                remotePlaybackController.isPlayerConnected().distinctUntilChanged()
            ).filter { (video, isConnected) -> video is Some && !isConnected }
                .withLatestFrom(
                    remotePlaybackController.currentProgress.startWith(Progress(0, 0)),
                    remotePlaybackController.state.startWith(State.Idle)
                ) { (video, _), progress, state ->
                    Triple(video.toNullable()!!, progress, state)
                }.subscribeNoErrors { (video, progress, state) ->
                    localPlaybackController.startPlayVideo(
                        video,
                        progress.position,
                        autoPlay = state != State.Pausing
                    )
                }

            // Pause or resume the local player when its UI connection changes,
            // unless background playback is active or a remote player is connected
            disposable += localPlaybackController.isPlayerConnected().distinctUntilChanged()
                .withLatestFrom(
                    backgroundSettingsProvider.active,
                    remotePlaybackController.isPlayerConnected()
                ) { localConnected, isBackgroundSettingsActive, isCastConnected ->

                    Triple(localConnected, isBackgroundSettingsActive, isCastConnected)
                }.subscribeNoErrors { (localConnected, isBackgroundSettingsActive, isCastConnected) ->
                    if (!localConnected && !isCastConnected && !isBackgroundSettingsActive) {
                        localPlaybackController.pause()
                    } else if (!isBackgroundSettingsActive && !isCastConnected) {
                        // Reached only with background and cast inactive; local events arriving
                        // before both latest values exist are dropped by withLatestFrom.
                        if (localConnected) {
                            localPlaybackController.resume()
                        }
                    }
                }

            // Closing the local UI clears the queue only when no remote player is connected.
            disposable += localPlaybackController.uiClosedSignal
                .filterByLatestFrom(
                    remotePlaybackController.isPlayerConnected()
                ) { isRemoteConnected ->
                    !isRemoteConnected
                }
                .subscribeNoErrors(clearQueueSignal)
        }

        override fun disconnect() {
            localPlaybackController.disconnect()
            remotePlaybackController.disconnect()
        }

        override fun setCurrentVideo(data: VideoViewData) {
            videoToPlay.onNext(Some(data))
        }

        // None goes first so later connection changes no longer restart the video, then both
        // players stop.
        override fun stopCurrentVideo() {
            videoToPlay.onNext(None)
            localPlaybackController.stopLocalPlayer()
            remotePlaybackController.stopCurrentVideo()
        }
    }
}
