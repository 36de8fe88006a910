/*
 * Builds the view models of the playback screen, each wired to its view, to services taken from
 * PlaybackDependencies and to the shared ActivityHolder. Impl passes itself as the factory to the
 * root, playback widget and widgets view models, so those view models create their own children
 * through the same instance and the same dependencies. Live chat and player control view models
 * are built by nested factories. Those two factories and the dialog factory are created lazily on
 * first use and then kept for the life of the Impl.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.ui.viewmodel.Dialog
import co.cytero.core.util.ActivityHolder
import co.cytero.di.dependencies.PlaybackDependencies
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControls
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControlsViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChatViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.livechat.LiveChats
import co.cytero.videoapp.ui.viewmodel.playback.widgets.DescriptionWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.PlaybackWidget
import co.cytero.videoapp.ui.viewmodel.playback.widgets.TitleWidget

import io.reactivex.Observable

interface PlaybackViewModelFactory {

    fun createRoot(view: RootPlayback.View, args: PlaybackArgs?): RootPlayback.ViewModel
    fun createPlaybackWidget(view: PlaybackWidget.View, playingVideoEntity: PlayingVideoEntity) : PlaybackWidget.ViewModel
    fun createDescriptionWidget(view: DescriptionWidget.View, video: VideoInfoEntity) : DescriptionWidget.ViewModel
    fun createTitleWidget(view: TitleWidget.View, video: VideoInfoEntity) : TitleWidget.ViewModel
    fun createLoadingVideo(view: LoadingVideo.View): LoadingVideo.ViewModel
    fun createError(
        view: ErrorLoadingVideo.View,
        error: PlaybackQueueController.State.Error,
        entity: PlayingVideoEntity
    ): ErrorLoadingVideo.ViewModel

    fun createWidgets(
        view: Widgets.View,
        playingVideoEntity: PlayingVideoEntity
    ): Widgets.ViewModel

    fun createLiveChats(view: LiveChats.View): LiveChats.ViewModel

    fun createPlayerControls(
        view: PlayerControls.View,
        playingVideoEntity: PlayingVideoEntity,
        landscape: Observable<Boolean>
    ): PlayerControls.ViewModel


    /**
     * Holds no state besides its two constructor arguments and three lazy helpers. Passing this
     * same instance down the view model tree, as several create methods do, therefore gives every
     * child the same ActivityHolder and dependencies.
     */
    class Impl(
        private val activityHolder: ActivityHolder,
        private val dependencies: PlaybackDependencies,
    ) : PlaybackViewModelFactory {

        /**
         * The root receives this factory so it can create the other playback screens from here.
         * args may be null and is passed through unchanged.
         */
        override fun createRoot(view: RootPlayback.View, args: PlaybackArgs?): RootPlayback.ViewModel {
            return RootPlayback.ViewModel.Impl(
                view = view,
                playbackQueueEngine = dependencies.providePlaybackQueueController(),
                screenAnalytics = dependencies.provideScreenAnalytics(),
                playbackArgs = args,
                activityHolder = activityHolder,
                factory = this,
                schedulers = dependencies.provideSchedulersSet(),
            )
        }

        override fun createPlaybackWidget(view: PlaybackWidget.View, playingVideoEntity: PlayingVideoEntity): PlaybackWidget.ViewModel {
            // The arguments here are positional, so their order must follow the
            // PlaybackWidget.ViewModel.Impl constructor, unlike the named arguments used for the
            // root.
            return PlaybackWidget.ViewModel.Impl(
                playingVideoEntity,
                view,
                activityHolder,
                dependencies.provideLocalPlaybackController(),
                dependencies.provideSchedulersSet(),
                dependencies.provideOrientationSource(),
                dependencies.provideBindableAdViewProvider(),
                this,
            )
        }

        override fun createDescriptionWidget(view: DescriptionWidget.View, video: VideoInfoEntity): DescriptionWidget.ViewModel {
            // The title and description view models need only the video info and their view, with
            // no services from dependencies.
            return DescriptionWidget.ViewModel.Impl(video, view)
        }

        override fun createTitleWidget(view: TitleWidget.View, video: VideoInfoEntity): TitleWidget.ViewModel {
            return TitleWidget.ViewModel.Impl(video, view)
        }

        override fun createLoadingVideo(view: LoadingVideo.View): LoadingVideo.ViewModel {
            return LoadingVideo.ViewModel.Impl(view, activityHolder)
        }

        override fun createError(
            view: ErrorLoadingVideo.View,
            error: PlaybackQueueController.State.Error,
            entity: PlayingVideoEntity
        ): ErrorLoadingVideo.ViewModel {
            // Unlike the other services, the funnel provider is not taken from dependencies. A new
            // one is built on each call around DataProvider.getInstance().
            return ErrorLoadingVideo.ViewModel.Impl(
                view = view,
                activityHolder = activityHolder,
                error = error,
                entity = entity,
                queueController = dependencies.providePlaybackQueueController(),
                funnelProvider = ErrorLoadingVideo.FunnelProvider.Impl(
                    DataProvider.getInstance(),
                ),
                sessionTypeSource = dependencies.provideSessionTypeSource()
            )
        }

        override fun createWidgets(
            view: Widgets.View,
            playingVideoEntity: PlayingVideoEntity
        ): Widgets.ViewModel {
            // Widgets also receives this factory, and uses it to create the playback, title,
            // description and live chat view models itself.
            return Widgets.ViewModel.Impl(
                playingVideoEntity,
                view,
                activityHolder,
                this,
                dependencies.provideChatConfigProvider()
            )
        }

        override fun createLiveChats(view: LiveChats.View): LiveChats.ViewModel {
            // factory and dialogFactory read the lazy fields below. The first call to this method
            // creates both, and later calls reuse them.
            return LiveChats.ViewModel.Impl(
                view = view,
                activityHolder = activityHolder,
                factory = liveChatFactory,
                chatMessagesEnabledProvider = dependencies.provideChatMessagesEnabledProvider(),
                chatsController = dependencies.provideChatsController(),
                schedulers = dependencies.provideSchedulersSet(),
                dialogFactory = dialogFactory,
                stringResources = dependencies.provideStringResources(),
                urlProvider = dependencies.provideShareUrlProvider(),
            )
        }

        /**
         * This can be declared after createLiveChats because the lazy delegate exists once
         * construction ends and its value is built only on first read. Kotlin's default lazy is
         * synchronized, so even a first read from two threads yields a single instance.
         */
        private val liveChatFactory: LiveChatViewModelFactory by lazy {
            LiveChatViewModelFactory.Impl(
                dependencies = dependencies,
                activityHolder = activityHolder,
            )
        }

        private val dialogFactory: Dialog.Factory by lazy {
            Dialog.Factory.Impl(activityHolder)
        }

        override fun createPlayerControls(
            view: PlayerControls.View,
            playingVideoEntity: PlayingVideoEntity,
            landscape: Observable<Boolean>
        ): PlayerControls.ViewModel {
            // Player controls are fully delegated to controlsFactory, which is built from
            // dependencies alone, without the ActivityHolder.
            return controlsFactory.createPlayerControls(view, playingVideoEntity, landscape)
        }

        private val controlsFactory: PlayerControlsViewModelFactory by lazy {
            PlayerControlsViewModelFactory.Impl(dependencies)
        }

    }
}
