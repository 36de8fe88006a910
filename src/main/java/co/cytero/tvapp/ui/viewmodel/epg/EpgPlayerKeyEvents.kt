/*
 * Turns key presses on the EPG player view into streams and makes the player focusable and focused
 * only while it is fullscreen. The view installs a key listener that forwards every key to
 * onKeyPressed, and the view model shares that stream and derives onBackPressed from it. A
 * fullscreen flag supplied from outside drives focusability and focus on the main thread, and
 * disposal leaves the player unfocusable.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.toKeyEvent
import co.cytero.videoapp.R
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EpgPlayerKeyEvents {

    interface ViewModel : Disposable {

        val onKeyPressed: Observable<KeyEvent>

        val onBackPressed: Observable<Unit>

        class Impl(
            view: View,
            schedulers: SchedulersSet,
            isFullscreenSource: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            // share() lets several subscribers use one key listener, which the cancellable in the
            // view removes once the last of them unsubscribes.
            override val onKeyPressed: Observable<KeyEvent> = view.onKeyPressed.share()

            // Built on the shared stream, so back presses do not install a second listener.
            override val onBackPressed: Observable<Unit> = onKeyPressed // Back press handling
                .filterTrue { it.isBack }
                .events()
                .share()

            init {
                // Leaves the player unable to take focus once this view model is gone.
                this += Observables.doOnDispose { view.setPlayerFocusable(false) }

                this += isFullscreenSource
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { isFullscreen ->
                        view.setPlayerFocusable(isFullscreen)
                        // Runs after setPlayerFocusable, since requestFocus does not give focus to
                        // a view that is not focusable.
                        view.isPlayerInFocus(isFullscreen)
                    }
            }
        }
    }

    interface View {

        val onKeyPressed: Observable<KeyEvent>

        fun setPlayerFocusable(isFocusable: Boolean)

        fun isPlayerInFocus(isInFocus: Boolean)

        class Impl(view: android.view.View) : View {

            private val playerView: PlayerView = view.findViewById(R.id.player)

            // Cold: the listener is set only on subscription, and a later subscription replaces
            // any listener set before it.
            override val onKeyPressed: Observable<KeyEvent> = Observable.create { emitter ->
                playerView.setOnKeyListener { _, _, event ->
                    emitter.onNext(event.toKeyEvent())
                    // Returning true marks every key event as handled, for down and up actions
                    // alike.
                    true
                }
                // Clearing the listener on cancel stops emissions into a disposed emitter.
                emitter.setCancellable {
                    playerView.setOnKeyListener(null)
                }
            }

            override fun setPlayerFocusable(isFocusable: Boolean) {
                playerView.isFocusable = isFocusable
            }

            override fun isPlayerInFocus(isInFocus: Boolean) {
                if (isInFocus) {
                    playerView.requestFocus()
                } else {
                    playerView.clearFocus()
                }
            }
        }
    }
}
