/*
 * Lets the rewind and forward buttons seek the video player by a fixed 15 second step. The view
 * shows both buttons when it is created and hides them on destroy, which is tied to the view
 * model's disposal. The view model merges both click streams into signed millisecond deltas. It
 * adds each delta to the player's latest progress and seeks to the clamped result.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.player.BaseVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object PlayerControlsRewindForward {

    /**
     * Step in milliseconds. Rewind uses its negative.
     */
    private const val SEEK_BY_MILLIS = 15_000L

    interface View {

        val onRewindClicked: Observable<Unit>

        val onForwardClicked: Observable<Unit>

        fun destroy()

        class Impl(view: android.view.View) : View {

            private val rewindButton = view.find<android.view.View>(R.id.playback_control_rew)

            private val forwardButton = view.find<android.view.View>(R.id.playback_control_ffwd)

            override val onForwardClicked = forwardButton.clicks()

            override val onRewindClicked = rewindButton.clicks()

            init {
                rewindButton.show()
                forwardButton.show()
            }

            override fun destroy() {
                rewindButton.hide()
                forwardButton.hide()
            }

        }
    }

    interface ViewModel : Disposable {

        class Impl(
                view: View,
                player: BaseVideoPlayer
        ): BaseViewModel(), ViewModel {

            init {

                plusAssign(Observables.doOnDispose(view::destroy))

                // withLatestFrom drops clicks until player.progress has emitted at least once.
                // After that, each click pairs with the newest progress and does not wait for a
                // fresh one.
                val forwardRewindClicks = Observable
                        .merge(view.onRewindClicked.map { -SEEK_BY_MILLIS }, view.onForwardClicked.map { SEEK_BY_MILLIS })
                        .withLatestFrom(player.progress) { delta: Long, progress: PlaybackController.Progress ->
                            // Keep the target position within [0, duration]
                            val newPosition = progress.position + delta
                            // For example, position 10_000 rewound gives -5_000, which clamps to
                            // 0. Position 90_000 with duration 100_000 forwarded gives 105_000,
                            // which clamps to 100_000.
                            when {
                                newPosition < 0L -> 0L
                                newPosition > progress.duration -> progress.duration
                                else -> newPosition
                            }
                        }
                plusAssign(forwardRewindClicks.subscribeNoErrors(player::seekTo))

            }

        }

    }

}
