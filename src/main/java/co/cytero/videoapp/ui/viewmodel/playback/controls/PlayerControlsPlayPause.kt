/*
 * Binds a stream of player states to the play, pause and buffering views, and forwards play and
 * pause taps to the video player. The view model subscribes to the same states stream up to three
 * times, once per view. Each subscription reduces the state to a boolean, drops repeats, and
 * switches to the main scheduler before it reaches the view. Disposing the view model is tied to
 * the view's destroy, which hides all three views.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.player.BaseVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object PlayerControlsPlayPause {

    interface View {

        val onPlayClicked: Observable<Unit>

        val onPauseClicked: Observable<Unit>

        fun setPlayButtonVisibility(visible: Boolean)

        fun setPauseButtonVisibility(visible: Boolean)

        fun setBufferingVisibility(visible: Boolean)

        fun destroy()

        class Impl(view: android.view.View, private val bufferingView: android.view.View) : View {

            private val playButton = view.find<android.view.View>(R.id.playback_control_play)

            private val pauseButton = view.find<android.view.View>(R.id.playback_control_pause)

            override val onPlayClicked = playButton.clicks()

            override val onPauseClicked = pauseButton.clicks()

            override fun setPlayButtonVisibility(visible: Boolean) = playButton.setVisibilityWithFade(visible)

            override fun setPauseButtonVisibility(visible: Boolean) = pauseButton.setVisibilityWithFade(visible)

            override fun setBufferingVisibility(visible: Boolean) = bufferingView.setVisibilityWithFade(visible)

            // Uses hide instead of the fading setters, so the controls are removed at once when
            // the view model is disposed.
            override fun destroy() {
                playButton.hide()
                pauseButton.hide()
                bufferingView.hide()
            }

        }

    }

    interface ViewModel : Disposable {

        /**
         * With showOnlyBuffering true, only the buffering view follows the player, and no taps
         * reach player.pause or player.resume.
         */
        class Impl(
                view: View,
                schedulersSet: SchedulersSet,
                states: Observable<PlayerStateViewData>,
                player: BaseVideoPlayer,
                showOnlyBuffering: Boolean
        ): BaseViewModel(), ViewModel {

            init {

                // Registered first, so view.destroy is tied to the same disposal as every
                // subscription added below.
                plusAssign(Observables.doOnDispose(view::destroy))

                // distinctUntilChanged skips repeats: Playing, Playing, Buffering yields false,
                // then true, so the fade runs only on a real change. observeOn moves the call onto
                // the main scheduler because it touches Android views.
                val bufferingStates = states
                        .map { it == PlayerStateViewData.Buffering }
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                plusAssign(bufferingStates.subscribeNoErrors(view::setBufferingVisibility))

                if (!showOnlyBuffering) {

                    // The play button shows only in Pausing, and the pause button only in Playing.
                    // In Buffering or any other state both are hidden. For example, Playing then
                    // Buffering hides the pause button and shows the buffering view.
                    val pauseStates = states
                            .map { it == PlayerStateViewData.Pausing }
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                    plusAssign(pauseStates.subscribeNoErrors(view::setPlayButtonVisibility))

                    val playStates = states
                            .map { it == PlayerStateViewData.Playing }
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                    plusAssign(playStates.subscribeNoErrors(view::setPauseButtonVisibility))

                    plusAssign(view.onPauseClicked.subscribeNoErrors { player.pause() })
                    plusAssign(view.onPlayClicked.subscribeNoErrors { player.resume() })

                } else {
                    // Set once here, because in this mode no state subscription will change the
                    // buttons later.
                    view.setPauseButtonVisibility(false)
                    view.setPlayButtonVisibility(false)
                }

            }

        }

    }

}
