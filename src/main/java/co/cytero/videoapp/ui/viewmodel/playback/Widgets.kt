/*
 * Lays out the widgets around the video player and decides which of them exist for the current
 * screen orientation. View.Impl maps one container layout to the sub-containers that each widget
 * view wraps, and switches the player between full-screen and inline size. ViewModel.Impl creates
 * the playback widget once. Then, on each distinct orientation, it clears the other widgets and,
 * in portrait only, builds a title plus either live chats or a description through
 * PlaybackViewModelFactory.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.view.ViewGroup

import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.doOnApplyWindowInsets
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChats
import co.cytero.videoapp.ui.viewmodel.playback.widgets.DescriptionWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.TitleWidget

import io.reactivex.disposables.Disposable

object Widgets {

    interface View {
        fun createPlaybackWidget(): PlaybackWidget.View
        fun createDescriptionWidget(): DescriptionWidget.View
        fun createTitleWidget(): TitleWidget.View
        fun createLiveChats(): LiveChats.View
        fun setFullScreenMode(isFullscreen: Boolean)
        fun destroy()

        class Impl(
            private val container: ViewGroup
        ) : View {

            override fun destroy() {
                container.setVisibilityWithFade(false)
            }

            // These lookups run during construction, before the init block below, so the container
            // must already hold all three ids when Impl is created.
            private val widgetsContainer = container.find<ViewGroup>(R.id.widgets_container)

            private val widgetTitleContainer = container.find<ViewGroup>(R.id.widget_title_container)

            private val playerContainer = container.find<ViewGroup>(R.id.view_playback_player_container)

            init {
                // Fades the whole container in on creation; destroy fades it back out.
                container.setVisibilityWithFade(true)
                container
                    .find<android.view.View>(R.id.widgets_container_scroll_view)
                    .doOnApplyWindowInsets { view, insets, _ ->
                        // keep the scrolled widgets clear of the system bars at the bottom
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            insets.systemWindowInsetBottom
                        )
                    }
            }

            override fun setFullScreenMode(isFullscreen: Boolean) {
                val params = playerContainer.layoutParams
                // Landscape makes the player fill its parent in both directions. Portrait keeps
                // full width but lets the player take its own content height.
                if (isFullscreen) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // Assigning layoutParams back, rather than only mutating the object, makes the
                // view request a new layout with the changed size.
                playerContainer.layoutParams = params
            }

            override fun createPlaybackWidget(): PlaybackWidget.View {
                return PlaybackWidget.View.Impl(playerContainer)
            }

            override fun createDescriptionWidget(): DescriptionWidget.View {
                return DescriptionWidget.View.Impl(widgetsContainer)
            }

            override fun createTitleWidget(): TitleWidget.View {
                return TitleWidget.View.Impl(widgetTitleContainer)
            }

            override fun createLiveChats(): LiveChats.View {
                // Each create call wraps its sub-container in a new view object. The live chat
                // container is looked up here on every call, not cached in a field like the
                // others.
                return LiveChats.View.Impl(container.find(R.id.live_chat_container))
            }
        }

    }

    interface ViewModel : Disposable {
        class Impl(
            playingVideoEntity: PlayingVideoEntity,
            view: View,
            activityHolder: ActivityHolder,
            factory: PlaybackViewModelFactory,
            chatConfigProvider: ChatConfigProvider,
        ) : BaseViewModel(),
            ViewModel {

            /**
             * Holds only the orientation-dependent view models. Clearing it leaves the playback
             * widget in place, because that widget is added to the view model itself.
             */
            private val widgets: Disposables = newChildDisposable()

            init {
                this += factory.createPlaybackWidget(view.createPlaybackWidget(), playingVideoEntity)
                // distinctUntilChanged skips configuration changes that keep the same orientation,
                // so the widgets are rebuilt only when the orientation actually changes.
                this += activityHolder
                    .onConfigurationChange
                    .map(ScreenConfiguration::orientation)
                    .distinctUntilChanged()
                    .subscribeNoErrors { orientation: ScreenConfiguration.Orientation ->
                        widgets.clear()

                        val isFullScreen = orientation == ScreenConfiguration.Orientation.Landscape
                        view.setFullScreenMode(isFullScreen)

                        if (!isFullScreen) {
                            widgets += factory.createTitleWidget(view.createTitleWidget(), playingVideoEntity.video)

                            // isChatEnabled is read again on every portrait emission, so a change
                            // takes effect at the next rotation. For example, a LiveEvent with
                            // chat disabled gets a title and a description, and a non-live video
                            // always gets a title and a description. A landscape emission gets
                            // none of them.
                            if (playingVideoEntity is PlayingVideoEntity.LiveEvent && chatConfigProvider.isChatEnabled()) {
                                widgets += factory.createLiveChats(view.createLiveChats())
                            } else {
                                widgets += factory.createDescriptionWidget(view.createDescriptionWidget(), playingVideoEntity.video)
                            }
                        }

                    }
            }
        }
    }

}
