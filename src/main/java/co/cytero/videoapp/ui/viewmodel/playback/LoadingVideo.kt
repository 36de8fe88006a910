/*
 * Shows a progress spinner while a video loads and ties it to a disposable view model. While the
 * view model is alive, system back finishes the activity. Disposing the view model removes the
 * spinner.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup
import android.widget.ProgressBar

import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors

import io.reactivex.disposables.Disposable

/** The playback screen while the video's address is loading: a spinner over the screen. */
object LoadingVideo {

    interface View {
        fun destroy()

        class Impl(private val parent: ViewGroup) : View {
            // The spinner is added to parent as soon as the view is built, so creating the view is
            // what shows it.
            private val progress = ProgressBar(parent.context).also { parent.addView(it) }

            override fun destroy() = parent.removeView(progress)
        }
    }

    interface ViewModel : Disposable {
        class Impl(view: View, activityHolder: ActivityHolder) : BaseViewModel(), ViewModel {
            init {
                // Disposing the view model runs destroy, so the caller's dispose is what takes the
                // spinner away.
                plusAssign(Observables.doOnDispose { view.destroy() })
                // Back while loading leaves the screen.
                plusAssign(activityHolder.systemBackPressed.subscribeNoErrors { activityHolder.finish() })
            }
        }
    }
}
