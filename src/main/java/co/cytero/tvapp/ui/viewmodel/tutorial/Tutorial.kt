/*
 * A one-time tutorial notification on the TV browse screen. The notification is visible while the
 * selected header is neither Settings nor EPG. A countdown runs while the notification can show
 * and pauses on those two rows, then resumes from the tick where it stopped. When the countdown
 * reaches its last tick, the notification hides, and 150 ms later the view model disposes itself.
 * A session flag that is already set skips the whole flow on the next bind.
 */
package co.cytero.tvapp.ui.viewmodel.tutorial

import android.widget.TextView
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.extenstions.setVisible
import co.cytero.tvapp.ui.HeadersFragment
import co.cytero.tvapp.ui.MainFragment
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

object Tutorial {

    interface ViewModel : Disposable {

        fun bind(view: View)

        class Impl(private val schedulers: SchedulersSet) : BaseViewModel(), ViewModel {

            private companion object {
                // Delay before disposing once the notification has timed out
                private const val DISMISS_DELAY = 150L
                // Timeout for notification before autohiding
                private const val NOTIFICATION_DURATION = 11L
                /**
                 * Tick period in milliseconds. Counting from 0 to NOTIFICATION_DURATION - 1, the
                 * ticks are 0..10, the first at once and the last about 10 seconds later.
                 */
                private const val NOTIFICATION_INTERVAL = 1000L
            }

            private val disposables: Disposables = newChildDisposable()

            override fun bind(view: View) {
                // If the session flag is set, the view model disposes itself at once and never
                // subscribes to the view.
                if (Session.getInstance().wasTutorialNotificationShown()) {
                    // If user has seen notification before, then no need in processing stream
                    dispose()
                } else {
                    showNotification(view)
                }
            }

            @Suppress("ReactorMissingMultithreadingInspection")
            private fun showNotification(view: View) {
                this += Observables.doOnDispose {
                    Session.getInstance().trackTutorialNotificationShown()
                }
                // Holds the last countdown tick so that a paused countdown resumes where it
                // stopped. It starts at 0, so withLatestFrom always has a value to pair with.
                val currentTime = BehaviorSubject.createDefault(0L)
                disposables += subscribeNoErrors(view.rowChanged
                    .map {
                        // true means the notification may show, so only Settings and EPG hide it
                        // and pause the countdown.
                        it !is Row.Settings && it !is Row.Epg
                    }
                    .distinctUntilChanged()
                    .withLatestFrom(currentTime)
                    .switchMap {
                        val (displayNotification, time) = it
                        if (displayNotification) {
                            Observable.intervalRange(time, NOTIFICATION_DURATION - time, 0, NOTIFICATION_INTERVAL, TimeUnit.MILLISECONDS, schedulers.computation)
                                .doOnNext {
                                    currentTime.onNext(it)
                                }
                                .map { 
                                    // The last tick maps to false, which hides the notification
                                    // when the countdown ends.
                                    it != NOTIFICATION_DURATION - 1
                                }
                        } else {
                            Observable.just(false)
                        }
                    }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                ) {
                    view.setNotificationVisibility(it)
                }
                // Reaching the last tick is debounced by DISMISS_DELAY, so disposal happens 150 ms
                // after the notification hides.
                disposables += subscribeNoErrors(currentTime
                    .filterTrue { it == NOTIFICATION_DURATION - 1 }
                    .debounce(DISMISS_DELAY, TimeUnit.MILLISECONDS, schedulers.computation)
                    .observeOn(schedulers.main)
                ) {
                    dispose()
                }
            }
        }

        /**
         * Header rows reduced to the three kinds the tutorial distinguishes.
         */
        sealed class Row {
            object Epg : Row()
            object Settings : Row()
            object Another : Row()
        }
    }

    interface View {
        val rowChanged: Observable<ViewModel.Row>
        fun setNotificationVisibility(visible: Boolean)

        class Impl(view: android.view.View, fragment: BrowseSupportFragment) : View {

            private val notification = view.find<TextView>(R.id.tutorial_notification)

            // Each subscription registers its own header-selection listener and maps the selected
            // row to Epg, Settings or Another.
            override val rowChanged = Observable.create<ViewModel.Row> {
                val headersSupportFragment = fragment.headersSupportFragment as HeadersFragment
                val onInterceptHeaderViewSelection = HeadersFragment.OnInterceptHeaderViewSelection { _, row ->
                    it.onNext(
                            when (row) {
                                is MainFragment.EpgRow -> ViewModel.Row.Epg
                                is MainFragment.SettingsRow -> ViewModel.Row.Settings
                                else -> ViewModel.Row.Another
                            }
                    )
                }
                headersSupportFragment.addOnInterceptHeaderViewSelection(onInterceptHeaderViewSelection)
                // Cancelling the subscription removes the listener, so disposing the view model
                // stops callbacks from the headers fragment.
                it.setCancellable { headersSupportFragment.removeOnInterceptHeaderViewSelection(onInterceptHeaderViewSelection) }
            }

            override fun setNotificationVisibility(visible: Boolean) {
                notification.setVisible(visible)
            }
        }
    }
}
