/*
 * Keeps the screen awake only while the EPG is both fullscreen and playing. The view model
 * combines the two flags, drops repeated values and applies the result to the player view on the
 * main scheduler. On disposal it clears the flag.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

object EpgSleepMode {

    interface ViewModel : Disposable {

        class Impl(
            view: View,
            schedulers: SchedulersSet,
            isFullscreenSource: Observable<Boolean>,
            isPlaybackActiveSource: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            init {
                // Without this, a screen left on at disposal would stay on.
                this += Observables.doOnDispose { view.setKeepScreenOn(false) }
                // Emits nothing until both sources have emitted once. For example, fullscreen true
                // with active false gives false, and active then turning true gives true.
                this += Observable.combineLatest(
                    isFullscreenSource,
                    isPlaybackActiveSource,
                    BiFunction{ fullscreen: Boolean, active: Boolean ->  fullscreen && active }
                )
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setKeepScreenOn(it) }
            }

        }

    }

    interface View {

        fun setKeepScreenOn(keepScreenOn: Boolean)

        class Impl(view: android.view.View) : View {

            // Looked up once, when the view is built.
            private val playerView = view.find<PlayerView>(R.id.player)

            override fun setKeepScreenOn(keepScreenOn: Boolean) {
                playerView.keepScreenOn = keepScreenOn
            }

        }

    }

}
