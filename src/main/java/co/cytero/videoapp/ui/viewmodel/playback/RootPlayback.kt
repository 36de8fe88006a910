/*
 * Drives the playback screen from the playback queue's state. On creation it records the screen,
 * starts a queue from the arguments if there are any, and follows the queue state on the main
 * scheduler. Each new state ends the content shown before. It then builds the matching child view
 * model (loading spinner, player widgets or error) on a view the View creates. An error child also
 * passes its funnel, bundles and login requests back to the View.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import io.reactivex.disposables.Disposable

/**
 * The playback screen's root: starts the queue from the screen's arguments and shows the loading
 * state, the widgets of the playing video or its error, following the queue's state.
 */
object RootPlayback {

    interface View {
        fun createLoadingVideo(): LoadingVideo.View
        fun createWidgets(): Widgets.View
        fun createError(): ErrorLoadingVideo.View
        fun showFunnelScreen()
        fun showBundlesScreen(args: BundleArgs)
        fun showLoginScreen()

        /** [root] holds the widgets container; the other states are added to it. */
        abstract class Impl(private val root: ViewGroup) : View {
            override fun createLoadingVideo(): LoadingVideo.View = LoadingVideo.View.Impl(root)
            // The widgets bind to the existing R.id.widgets child, while the loading and error
            // views are added straight to root.
            override fun createWidgets(): Widgets.View = Widgets.View.Impl(root.find(R.id.widgets))
            override fun createError(): ErrorLoadingVideo.View = ErrorLoadingVideo.View.Impl(root)
        }
    }

    interface ViewModel : Disposable {

        class Impl(
            private val view: View,
            private val playbackQueueEngine: PlaybackQueueController,
            screenAnalytics: ScreenAnalytics,
            playbackArgs: PlaybackArgs?,
            @Suppress("UNUSED_PARAMETER") activityHolder: ActivityHolder,
            private val factory: PlaybackViewModelFactory,
            schedulers: SchedulersSet,
        ) : BaseViewModel(), ViewModel {

            /**
             * Holds only the view model of the state now shown. clear() ends that child without
             * touching the root's own subscription to the queue.
             */
            private val content: Disposables = newChildDisposable()

            /** The state now shown, so a repeated Success for the same video keeps its widgets. */
            private var shown: PlaybackQueueController.State? = null

            init {
                screenAnalytics.trackScreen(Screen.Playback)
                // Without arguments (opened from the notification) the queue already playing is
                // shown.
                when (playbackArgs) {
                    is PlaybackArgs.Videos -> playbackQueueEngine.playVideos(playbackArgs.videos, playbackArgs.position)
                    is PlaybackArgs.Channel -> playbackQueueEngine.playChannel(playbackArgs.channel, playbackArgs.startVideoId)
                    is PlaybackArgs.Playlist -> playbackQueueEngine.playPlaylist(playbackArgs.playlist, playbackArgs.startPosition)
                    null -> Unit
                }
                // show touches views, so states are moved to the main scheduler first.
                this += playbackQueueEngine.state
                    .observeOn(schedulers.main)
                    .subscribeNoErrors(::show)
            }

            private fun show(state: PlaybackQueueController.State) {
                val previous = shown
                // Example: two Success states in a row whose playingVideoEntity values are equal
                // return here, keeping the widgets and their player. A Success for another video,
                // or any Loading or Error, falls through and rebuilds.
                if (state is PlaybackQueueController.State.Success && previous is PlaybackQueueController.State.Success &&
                    previous.data.playingVideoEntity == state.data.playingVideoEntity
                ) return
                // content.clear() disposes the previous child before the next one is built. Its
                // view is therefore removed before the new state's view is added.
                shown = state
                content.clear()
                when (state) {
                    PlaybackQueueController.State.Loading -> content += factory.createLoadingVideo(view.createLoadingVideo())
                    is PlaybackQueueController.State.Success ->
                        content += factory.createWidgets(view.createWidgets(), state.data.playingVideoEntity)
                    is PlaybackQueueController.State.Error ->
                        content += factory.createError(view.createError(), state, state.playingEntity).also {
                            // These subscriptions are added to the error child itself, so they end
                            // when the next state clears content.
                            it += it.onShowFunnelScreen.subscribeNoErrors { view.showFunnelScreen() }
                            it += it.onShowBundlesScreen.subscribeNoErrors(view::showBundlesScreen)
                            it += it.onShowLoginScreen.subscribeNoErrors { view.showLoginScreen() }
                        }
                    // Idle only clears the previous content, leaving nothing shown.
                    PlaybackQueueController.State.Idle -> Unit
                }
            }
        }
    }
}
