/*
 * Builds the playback controls for a remote player and rebuilds them whenever the controller
 * switches to a different remote player. The ViewModel watches
 * playbackController.remoteVideoPlayer on the main scheduler. For each new player it clears the
 * old bindings and asks the factory for child view models, each fed a sub-view that the View
 * creates. The View inflates the controls layout into a container and exposes fullscreen clicks.
 * It removes that layout when the ViewModel is disposed. Live events get a live time bar and a
 * play/pause that shows only buffering, while other videos get a seekable time bar, position
 * labels and rewind/forward.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.RemotePlaybackController
import co.cytero.core.data.playback.player.BaseVideoPlayer
import co.cytero.core.data.playback.player.RemoteVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object RemotePlayerControls {

    interface ViewModel : Disposable, AddDisposable {

        val fullscreenClicked: Observable<Unit>

        class Impl(
                private val view: View,
                private val playingVideoEntity: PlayingVideoEntity,
                playbackController: RemotePlaybackController,
                schedulersSet: SchedulersSet,
                private val factory: PlayerControlsViewModelFactory
        ) : BaseViewModel(), ViewModel {

            // Fullscreen clicks pass straight through from the view.
            override val fullscreenClicked: Observable<Unit> = view.fullscreenClicked

            private val playerDisposable: Disposables = newChildDisposable()
            // Holds the child view models built for the current player, so a player change can
            // stop them all before new ones are made.
            private val controls: Disposables = newChildDisposable()

            init {
                // Disposing this view model removes the inflated controls layout from its
                // container.
                plusAssign(Observables.doOnDispose { view.destroy() })

                // distinctUntilChanged skips a repeated equal Optional so controls are not rebuilt
                // needlessly, and observeOn moves work to the main scheduler because the controls
                // create views. For example, Some(a), Some(a), None builds controls once for a,
                // then clears them and builds none.
                plusAssign(playbackController.remoteVideoPlayer
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                        .subscribeNoErrors { player: Optional<RemoteVideoPlayer> ->
                            playerDisposable.clear()
                            controls.clear()
                            // An empty Optional means there is no remote player, so the controls
                            // stay cleared.
                            if (player is Some<RemoteVideoPlayer>) {
                                bindPlayer(playerDisposable, player.value)
                            }
                        })
            }

            private fun bindPlayer(disposable: AddDisposable, player: RemoteVideoPlayer) {
                // Clearing here too keeps a call from stacking new controls on top of those from
                // an earlier call.
                controls.clear()

                // Maps player status to view states, and any status other than Paused, Playing or
                // Buffering shows as Idle. distinctUntilChanged drops repeats such as Paused
                // followed by Paused.
                val status = player.status
                        .map { status ->
                            when (status) {
                                RemoteVideoPlayer.Status.Paused ->
                                    PlayerStateViewData.Pausing
                                RemoteVideoPlayer.Status.Playing ->
                                    PlayerStateViewData.Playing
                                RemoteVideoPlayer.Status.Buffering ->
                                    PlayerStateViewData.Buffering
                                else ->
                                    PlayerStateViewData.Idle
                            }
                        }
                        .distinctUntilChanged()

                // Whether the content is live depends on the entity's type, not on the player.
                val isLiveEvent = playingVideoEntity is PlayingVideoEntity.LiveEvent

                // Play/pause is built for both kinds of content, but for live events it is asked
                // to show only buffering.
                controls.plusAssign(factory.createControlsPlayPause(
                        view = view.createControlsPlayPause(),
                        player = player,
                        states = status,
                        showOnlyBuffering = isLiveEvent))

                if (isLiveEvent) {
                    controls.plusAssign(factory.createControlsTimeBarLive(
                            view = view.createControlsTimeBarLive()))
                } else {
                    // Inside apply the receiver is the new time bar view model, so the position
                    // labels read its duration and position streams and stay in step with the bar.
                    controls += factory.createControlsTimeBar(
                            view = view.createControlsTimeBar(),
                            player = player)
                            .apply {
                                controls += factory.createControlsPositionLabels(
                                        view = view.createControlsPositionLabels(),
                                        duration = duration,
                                        position = position)
                            }
                    controls += factory.createControlsRewindForward(
                            view = view.createControlsRewindForward(),
                            player = player)
                }
            }

        }

    }

    interface View {

        val fullscreenClicked: Observable<Unit>

        fun destroy()

        fun createControlsRewindForward(): PlayerControlsRewindForward.View

        fun createControlsTimeBar(): PlayerControlsTimeBar.View

        fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View

        fun createControlsPositionLabels(): PlayerControlsPositionLabels.View

        fun createControlsPlayPause(): PlayerControlsPlayPause.View

        /**
         * Property initializers and the init block run in declaration order, so the layout is
         * inflated and its fullscreen button found before the layout is added to the container.
         */
        class Impl(
                private val controlsContainer: ViewGroup,
                private val bufferingView: android.view.View
        ) : View {

            private val controlsView = controlsContainer.inflate(R.layout.view_playback_exo_player_controls)
            private val fullscreenButton = controlsView.find<ImageButton>(R.id.btn_fullscreen)

            override val fullscreenClicked: Observable<Unit> =
                    RxView.clicks(fullscreenButton).map(AnyToUnit)

            init {
                controlsContainer.addView(controlsView)
                // The controls fade in once attached.
                controlsView.setVisibilityWithFade(true)
            }

            override fun destroy() {
                controlsContainer.removeView(controlsView)
            }

            /**
             * Each create call builds a new child view on the whole container rather than on the
             * inflated controls layout.
             */
            override fun createControlsRewindForward(): PlayerControlsRewindForward.View =
                    PlayerControlsRewindForward.View.Impl(controlsContainer)

            override fun createControlsTimeBar(): PlayerControlsTimeBar.View =
                    PlayerControlsTimeBar.View.Impl(controlsContainer)

            override fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View =
                    PlayerControlsTimeBarLive.View.Impl(controlsContainer)

            override fun createControlsPositionLabels(): PlayerControlsPositionLabels.View =
                    PlayerControlsPositionLabels.View.Impl(controlsContainer)

            /**
             * Play/pause is the only child that also gets the separate buffering view.
             */
            override fun createControlsPlayPause(): PlayerControlsPlayPause.View =
                    PlayerControlsPlayPause.View.Impl(controlsContainer, bufferingView)

        }

    }

}
