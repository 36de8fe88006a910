/*
 * Fades the fullscreen hint in and out with the fullscreen state. The view model subscribes the
 * view to isFullscreen on the main scheduler.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** The hint over the player in fullscreen: the keys that show the channels and leave fullscreen. */
object EpgDoubleClickTitle {

    interface ViewModel : Disposable {

        class Impl(view: View, isFullscreen: Observable<Boolean>, schedulers: SchedulersSet) : BaseViewModel(), ViewModel {

            init {
                // distinctUntilChanged drops repeated values, so the same state does not start
                // another fade.
                this += isFullscreen.distinctUntilChanged().observeOn(schedulers.main).subscribeNoErrors(view::setTitleVisible)
            }
        }
    }

    interface View {

        fun setTitleVisible(visible: Boolean)

        class Impl(view: android.view.View) : View {

            private val title = view.find<android.view.View>(R.id.epg_double_click_title)

            override fun setTitleVisible(visible: Boolean) = title.setVisibilityWithFade(visible)
        }
    }
}
