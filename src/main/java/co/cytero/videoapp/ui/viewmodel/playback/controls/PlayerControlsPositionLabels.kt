/*
 * Binds the player's position and duration streams to the two labels beside the time bar. Building
 * the view shows both labels. The view model observes both streams on the main scheduler and
 * passes each value to the view, which formats it. Disposing the view model hides the labels
 * again.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.widget.TextView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.google.android.exoplayer2.util.Util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Formatter
import java.util.Locale

/** The position and duration labels beside the time bar, as h:mm:ss. */
object PlayerControlsPositionLabels {

    interface View {
        fun setPosition(position: Long)
        fun setDuration(duration: Long)
        fun destroy()

        class Impl(view: android.view.View) : View {
            private val positionView = view.find<TextView>(R.id.playback_control_position)
            private val durationView = view.find<TextView>(R.id.playback_control_duration)
            // One builder and one formatter serve both labels. ExoPlayer's getStringForTime resets
            // the builder on each call, so the calls must not overlap. Both subscriptions run on
            // the main scheduler, so they do not.
            private val builder = StringBuilder()
            private val formatter = Formatter(builder, Locale.getDefault())

            init {
                positionView.show()
                durationView.show()
            }

            override fun setPosition(position: Long) {
                // Values are milliseconds. For example, 3 725 000 ms is 1 h 2 min 5 s and shows as
                // 1:02:05. Under an hour the hour part is dropped, so 125 000 ms shows as 02:05.
                positionView.text = Util.getStringForTime(builder, formatter, position)
            }

            override fun setDuration(duration: Long) {
                durationView.text = Util.getStringForTime(builder, formatter, duration)
            }

            override fun destroy() {
                positionView.hide()
                durationView.hide()
            }
        }
    }

    interface ViewModel : Disposable {
        class Impl(
            view: View,
            schedulers: SchedulersSet,
            duration: Observable<Long>,
            position: Observable<Long>
        ) : BaseViewModel(), ViewModel {
            init {
                // Disposing the view model hides both labels as well as ending the two stream
                // subscriptions.
                plusAssign(Observables.doOnDispose(view::destroy))
                plusAssign(duration.observeOn(schedulers.main).subscribeNoErrors(view::setDuration))
                plusAssign(position.observeOn(schedulers.main).subscribeNoErrors(view::setPosition))
            }
        }
    }
}
