/*
 * Plays one EPG stream URL in a player view, reloading it once after a failure before it shows an
 * error. The view model wires the LocalVideoPlayer's state and error streams to the view's
 * progress, error and player widgets, and pauses or resumes playback as the hosting fragment's
 * visibility changes. The load pipeline raises attemptCount, reaching the Playing state resets it,
 * and the two error handlers read it to choose between a reload and the error message. Disposing
 * the view model stops the player and detaches it from the view.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import android.widget.TextView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.epg.EpgMediaSourceFactory
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterEqualTo
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object EpgPlayer {

    /**
     * Loads allowed per run of failures, the first load included, so one failed load gets exactly
     * one reload.
     */
    private const val MAX_LOAD_PLAYBACK_ATTEMPTS = 2

    interface ViewModel : Disposable {

        class Impl(
            view: View,
            fragmentHolder: FragmentHolder,
            player: LocalVideoPlayer,
            mediaSourceFactory: EpgMediaSourceFactory,
            schedulers: SchedulersSet,
            playUrl: String
        ) : BaseViewModel(), ViewModel {

            /**
             * Counts loads since creation or since the last Playing state; it stays 0 only until
             * the initial load at the end of init runs.
             */
            private var attemptCount = 0
            /**
             * The error handler emits here once per reload request, and the load pipeline at the
             * end of init consumes it.
             */
            private val retrySignal = PublishSubject.create<Unit>()

            init {
                view.setPlayer(player.player)
                view.setErrorText(R.string.epg_playback_failed)

                // On dispose, stops playback and unbinds the player from the view.
                this += Observables.doOnDispose {
                    player.stop()
                    view.destroy()
                }

                // A reload enters Buffering, so any error text left by an earlier failure is
                // hidden as soon as the retry starts.
                this += player.state
                    .filterEqualTo(LocalVideoPlayer.PlayerState.Buffering)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setPlayerErrorVisibility(false) }

                // distinctUntilChanged keeps repeated non-Buffering states from re-running the
                // fade.
                this += player.state
                    .map { state -> state == LocalVideoPlayer.PlayerState.Buffering }
                    .distinctUntilChanged()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(view::setPlayerProgressVisibility)

                // Example: the initial load sets attemptCount to 1, so the first error fails this
                // filter and triggers the reload below, which raises the count to 2; a second
                // error then passes here and shows the message.
                this += player.error
                    .filter { attemptCount >= MAX_LOAD_PLAYBACK_ATTEMPTS }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { view.setPlayerErrorVisibility(true) }

                // Reaching Playing restores the full retry budget, so a later failure can retry
                // again. The load that plays counts as the first attempt.
                this += player.state
                    .filterEqualTo(LocalVideoPlayer.PlayerState.Playing)
                    .subscribeNoErrors { attemptCount = 1 }

                this += player.error
                    .filter { attemptCount < MAX_LOAD_PLAYBACK_ATTEMPTS }
                    .subscribeNoErrors { retrySignal.onNext(Unit) }

                // startWith(true) resumes playback at creation without waiting for the holder to
                // report visibility.
                this += fragmentHolder.visibility
                    .startWith(true)
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { isVisible ->
                        if (isVisible) player.resume() else player.pause()
                    }

                // Built once, so every reload replays the same source object; the count is raised
                // in doOnNext before observeOn, so it is already updated on the emitting thread
                // when a later error is filtered.
                val mediaSource = mediaSourceFactory.create(playUrl)

                // Each retry signal reloads the same media source and counts as an attempt
                this += retrySignal
                    .startWith(Unit)
                    .map { mediaSource }
                    .doOnNext { attemptCount++ }
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(player::setMediaSource)
            }
        }
    }

    interface View {

        fun setPlayer(player: Player)

        fun setPlayerProgressVisibility(visible: Boolean)

        fun setPlayerErrorVisibility(visible: Boolean)

        fun setPlayerVisibility(visible: Boolean)

        fun setErrorText(resId: Int)

        fun destroy()

        /**
         * Binds the interface to the player, progress and error widgets found by id under the
         * given root; every visibility change fades.
         */
        class Impl(view: android.view.View) : View {

            private val playerView: PlayerView = view.find(R.id.player)
            private val playerLoadingProgress: android.view.View = view.find(R.id.player_loading_progress)
            private val playerError: TextView = view.find(R.id.player_error)

            init {
                setPlayerVisibility(visible = true)
            }

            override fun setPlayer(player: Player) {
                playerView.setPlayer(player)
            }

            override fun setPlayerProgressVisibility(visible: Boolean) {
                playerLoadingProgress.setVisibilityWithFade(visible)
            }

            override fun setPlayerErrorVisibility(visible: Boolean) {
                playerError.setVisibilityWithFade(visible)
            }

            override fun setPlayerVisibility(visible: Boolean) {
                playerView.setVisibilityWithFade(visible)
            }

            override fun setErrorText(resId: Int) {
                playerError.setText(resId)
            }

            // Detaches the player from the PlayerView only; the view model's dispose hook stops
            // the player itself.
            override fun destroy() {
                playerView.setPlayer(null)
            }
        }
    }
}
