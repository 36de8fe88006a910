/*
 * Binds a DefaultTimeBar to a video player in both directions. The view turns the bar's scrub
 * callbacks into one shared stream of Start, Move and End events, and writes position and duration
 * into the bar. The view model reacts to that stream: Start and Move only repaint the bar, and End
 * seeks the player. Between a Start and an End, player progress stops driving the bar, so it does
 * not fight the user's finger. Disposing the view model hides the bar.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.player.BaseVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.TimeBar
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object PlayerControlsTimeBar {

    interface View {

        val onTimeBarScrubChanges: Observable<ScrubChanges>

        fun setProgressCurrent(position: Long)

        fun setProgressDuration(duration: Long)

        fun destroy()

        sealed class ScrubChanges {

            abstract val position: Long

            data class Start(
                override val position: Long
            ) : ScrubChanges()

            data class Move(
                override val position: Long
            ) : ScrubChanges()

            data class End(
                override val position: Long
            ) : ScrubChanges()

        }

        class Impl(view: android.view.View) : View {

            private val progressView = view.find<DefaultTimeBar>(R.id.playback_control_progress)

            /**
             * share() lets the view model's several subscriptions use one listener, added on the
             * first subscribe and removed through setCancellable when the last one disposes.
             */
            override val onTimeBarScrubChanges: Observable<ScrubChanges> =
                Observable.create<ScrubChanges> { emitter ->
                    val listener = object : TimeBar.OnScrubListener {

                        override fun onScrubStart(timeBar: TimeBar, position: Long) =
                            emitter.onNext(ScrubChanges.Start(position))

                        override fun onScrubMove(timeBar: TimeBar, position: Long) =
                            emitter.onNext(ScrubChanges.Move(position))

                        // A cancelled scrub is still reported as End, so the player seeks to the
                        // last scrubbed position.
                        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) =
                            emitter.onNext(ScrubChanges.End(position))

                    }

                    progressView.addListener(listener)
                    emitter.setCancellable { progressView.removeListener(listener) }

                }.share()

            init {
                progressView.show()
            }

            override fun setProgressCurrent(position: Long) =
                progressView.setPosition(position)

            override fun setProgressDuration(duration: Long) =
                progressView.setDuration(duration)

            override fun destroy() =
                progressView.hide()

        }

    }

    interface ViewModel : Disposable, AddDisposable {

        val inTouch: Observable<Boolean>

        val position: Observable<Long>

        val duration: Observable<Long>

        class Impl(
            view: View,
            schedulersSet: SchedulersSet,
            player: BaseVideoPlayer
        ) : BaseViewModel(), ViewModel {

            // Maps Start and Move to true and End to false; it emits nothing until the first scrub
            // event.
            override val inTouch = view.onTimeBarScrubChanges
                .map { it !is View.ScrubChanges.End }

            // Follows the player's position only while the user isn't scrubbing
            override val position =
                view.onTimeBarScrubChanges
                    .map { it is View.ScrubChanges.End }
                    .startWith(true)
                    .distinctUntilChanged()
                    .switchMap {
                        when (it) {
                            true -> player.progress
                                .map(PlaybackController.Progress::position)
                            else -> Observable.never()
                        }
                    }
                    .startWith(0L)
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount()

            // Uses the same seed-and-replay pattern as position, but it keeps following the player
            // during scrubbing.
            override val duration = player.progress
                .map(PlaybackController.Progress::duration)
                .startWith(0L)
                .distinctUntilChanged()
                .replay(1)
                .refCount()

            init {
                // Ties hiding the bar to disposal of this view model.
                this += Observables.doOnDispose { view.destroy() }

                // Because ScrubChanges are data classes, an event equal in type and position to
                // the previous one is skipped.
                this += view.onTimeBarScrubChanges
                    .distinctUntilChanged()
                    .subscribeNoErrors {
                        when (it) {
                            is View.ScrubChanges.End -> player.seekTo(it.position)
                            else -> view.setProgressCurrent(it.position)
                        }
                    }

                // Updates on the main scheduler, since the bar is an Android view.
                this += duration
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors { view.setProgressDuration(it) }

                this += position
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors { view.setProgressCurrent(it) }
            }

        }

    }

}
