/*
 * Shows the error message in place of the channel list for as long as the view model lives.
 * Building the view model shows the message, and disposing it hides the message and brings the
 * list back. Back presses come straight from the fragment holder.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The guide could not be had (none or no network): the message, and Back to the left menu. */
object EpgError {

    interface ViewModel : Disposable, AddDisposable {

        val onBackPressed: Observable<Unit>

        class Impl(view: View, fragmentHolder: FragmentHolder) : BaseViewModel(), ViewModel {

            override val onBackPressed = fragmentHolder.onBackPressed

            init {
                // Shown at construction, so creating this view model is all it takes to show the
                // error.
                view.setErrorVisible(true)
                // Added as a disposable, so disposing the view model reverses the change made just
                // above.
                this += Observables.doOnDispose { view.setErrorVisible(false) }
            }
        }
    }

    interface View {

        fun setErrorVisible(visible: Boolean)

        class Impl(view: android.view.View) : View {

            private val error = view.find<android.view.View>(R.id.epg_error)
            private val channels = view.find<android.view.View>(R.id.epg_channels)

            override fun setErrorVisible(visible: Boolean) {
                error.setVisible(visible)
                // The message and the list are exclusive: whenever one is visible the other is
                // hidden.
                channels.setVisible(!visible)
            }
        }
    }
}
