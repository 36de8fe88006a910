/*
 * Shows the live label while a live event's controls are up. Building the view shows the label,
 * and disposing the view model hides it.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

/** A live event's bar: the live label in place of the seek bar. */
object PlayerControlsTimeBarLive {

    interface View {
        fun destroy()

        class Impl(view: android.view.View) : View {
            private val liveView = view.find<android.view.View>(R.id.playback_control_live)

            init {
                liveView.show()
            }

            override fun destroy() = liveView.hide()
        }
    }

    interface ViewModel : Disposable {
        class Impl(view: View) : BaseViewModel(), ViewModel {
            init {
                // This is the only thing the view model holds, so its lifetime alone decides how
                // long the label stays visible.
                plusAssign(Observables.doOnDispose(view::destroy))
            }
        }
    }
}
