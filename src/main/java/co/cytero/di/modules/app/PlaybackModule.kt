/*
 * Dagger bindings for the playback layer, each built as a singleton and created on first request.
 * The local video player is built on a shared captions track selector, ads loader and ad view
 * provider, and is wrapped by a local playback controller. That controller and a cast-backed
 * remote controller are combined into PlaybacksController. PlaybackQueueController builds on
 * PlaybacksController, and the ads controller and analytics service consume it. Almost every
 * long-lived component receives the same GlobalDisposable, and Dagger requires this dependency
 * graph to have no cycles.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.analytics.PlaybackAnalyticsService
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.AutoPlaySettingProvider
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.MediaItemWrapperFactory
import co.cytero.core.data.playback.PlaybackBackgroundSettingsProvider
import co.cytero.core.data.playback.PlaybackBackgroundUiServiceController
import co.cytero.core.data.playback.PlaybackChannelProvider
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.PlaybacksController
import co.cytero.core.data.playback.RemotePlaybackController
import co.cytero.core.data.playback.VideoInfoProvider
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.ads.AdsLoaderWrapper
import co.cytero.core.data.playback.ads.AdsLoaderWrapperImpl
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.AdsProviderImpl
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapperImpl
import co.cytero.core.data.playback.ads.VmapXmlBuilderImpl
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEventSource
import co.cytero.core.data.playback.cast.CastService
import co.cytero.core.data.playback.cast.CastServiceFactory
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingStorage
import co.cytero.core.data.playback.closedcaptions.CaptionsTrackSelector
import co.cytero.core.data.playback.closedcaptions.SystemCaptionsSettingProvider
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.playback.quality.GlobalQualitiesSource
import co.cytero.core.data.playback.quality.VideoQualityProcessor
import co.cytero.core.data.playback.quality.VideoQualitySelector
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.video.VideoUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.platform.BackgroundServiceStarter
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor
import co.cytero.videoapp.util.ApplicationSettings

import com.pelrotec.common.ads.UserIdProvider

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

import tv.powr.core.data.playback.url.PlayUrlPlaceholdersProcessor
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

/**
 * The bindings of AdModule join this graph, so types and qualified values used here but not
 * provided here may come from it.
 */
@Module(includes = [AdModule::class])
object PlaybackModule {

    /**
     * Dagger binds by return type, not method name, so this supplies PlaybackQueueController. The
     * Impl arguments are positional and in a different order from the parameters, so keep the
     * constructor order when editing.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybacksController(
        videoUrlProvider: VideoUrlProvider,
        disposable: GlobalDisposable,
        playbacksController: PlaybacksController,
        playbackChannelProvider: PlaybackChannelProvider,
        videoInfoProvider: VideoInfoProvider,
        adsProvider: AdsProvider,
        schedulersSet: SchedulersSet
    ): PlaybackQueueController = PlaybackQueueController.Impl(
        disposable, playbacksController, videoUrlProvider,
        playbackChannelProvider, videoInfoProvider, adsProvider, schedulersSet
    )

    @JvmStatic
    @Provides
    @Singleton
    fun provideAdsProvider(
        consumerProvider: ConsumerProvider,
        adsUrlBuilderFactory: AdsUrlBuilderFactory,
        userIdProvider: UserIdProvider,
        @AdsPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor
    ): AdsProvider = AdsProviderImpl(
        consumerProvider, adsUrlBuilderFactory,
        urlPlaceholdersProcessor, VmapXmlBuilderImpl(), userIdProvider
    )

    /**
     * Reads video info through both the data repository and the cache repository.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideVideoInfoProvider(
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository
    ): VideoInfoProvider = VideoInfoProvider.Impl(dataRepository, cacheRepository)

    /**
     * Needs the same two repositories as VideoInfoProvider, and both are injected as the shared
     * singleton instances.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybackChannelProvider(
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository
    ): PlaybackChannelProvider = PlaybackChannelProvider.Impl(dataRepository, cacheRepository)

    /**
     * Depends on both PlaybacksController and PlaybackQueueController, so both are built before
     * the analytics service.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybackAnalyticsService(
        disposable: GlobalDisposable,
        timeProvider: TimeProvider,
        playbacksController: PlaybacksController,
        playbackQueueController: PlaybackQueueController,
        analytics: PlaybackAnalytics
    ): PlaybackAnalyticsService =
        PlaybackAnalyticsService.Impl(analytics, timeProvider, disposable, playbacksController, playbackQueueController)

    /**
     * Despite its name, this method supplies PlaybacksController. It joins the local and remote
     * controllers with the background settings, and named arguments keep the two controllers from
     * being swapped.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybackQueueController(
        remotePlaybackController: RemotePlaybackController,
        localPlaybackController: LocalPlaybackController,
        backgroundSettingsProvider: PlaybackBackgroundSettingsProvider,
        disposable: GlobalDisposable
    ): PlaybacksController =
        PlaybacksController.Impl(localPlaybackController = localPlaybackController, remotePlaybackController = remotePlaybackController, backgroundSettingsProvider = backgroundSettingsProvider, disposable = disposable)

    @JvmStatic
    @Provides
    @Singleton
    fun provideLocalPlaybackController(
        disposable: GlobalDisposable,
        localVideoPlayer: LocalVideoPlayer
    ): LocalPlaybackController = LocalPlaybackController.Impl(
        disposable = disposable,
        player = localVideoPlayer,
        mediaItemWrapperFactory = MediaItemWrapperFactory.Impl()
    )

    /**
     * Wraps the singleton CastService from the factory binding below, so every remote playback
     * path goes through one cast session holder.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideRemotePlaybackController(
        disposable: GlobalDisposable,
        castService: CastService,
        schedulersSet: SchedulersSet
    ): RemotePlaybackController =
        RemotePlaybackController.Impl(castService, disposable, schedulersSet)

    /**
     * Connects the background UI service to local playback and background settings. It shares the
     * same LocalPlaybackController and settings instances as PlaybacksController.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybackBackgroundUiServiceController(
        backgroundServiceStarter: BackgroundServiceStarter,
        backgroundSettingsProvider: PlaybackBackgroundSettingsProvider,
        localPlaybackController: LocalPlaybackController,
        disposable: GlobalDisposable,
        schedulersSet: SchedulersSet
    ): PlaybackBackgroundUiServiceController =
        PlaybackBackgroundUiServiceController.Impl(
            disposable,
            localPlaybackController,
            backgroundSettingsProvider,
            backgroundServiceStarter,
            schedulersSet
        )

    @JvmStatic
    @Provides
    @Singleton
    fun provideBackgroundServiceStarter(context: Context): BackgroundServiceStarter {
        // Gets whatever Context the component provides.
        return BackgroundServiceStarter.Impl(context)
    }

    /**
     * Has no dependencies. Because it is scoped, PlaybacksController and the background UI
     * controller read and write one shared settings instance.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun providePlaybackBackgroundSettingsProvider(): PlaybackBackgroundSettingsProvider =
        PlaybackBackgroundSettingsProvider.Impl()

    /**
     * A single instance, built without dependencies.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideAutoPlaySettingProvider(): AutoPlaySettingProvider = AutoPlaySettingProvider.Impl()

    /**
     * The one selector is shared by LocalVideoPlayer, VideoQualitySelector and
     * CaptionsSettingService, so caption and quality choices act on the same track selector.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideCaptionTrackSelector(): CaptionsTrackSelector = CaptionsTrackSelector()

    /**
     * Combines stored caption preferences, system caption settings and the shared selector, and
     * depends on LocalPlaybackController, so the whole local player chain is built first.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideCaptionLanguageService(
        selector: CaptionsTrackSelector,
        storage: CaptionsSettingStorage,
        disposable: GlobalDisposable,
        systemCaptionsSettingProvider: SystemCaptionsSettingProvider,
        localPlaybackController: LocalPlaybackController
    ): CaptionsSettingService =
        CaptionsSettingService.Impl(disposable, storage, selector, systemCaptionsSettingProvider, localPlaybackController)

    @JvmStatic
    @Provides
    @Singleton
    fun provideCaptionLanguageSettingStorage(context: Context): CaptionsSettingStorage {
        // Storage built from the injected Context.
        return CaptionsSettingStorage.Impl(context)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideSystemCaptionSettingProvider(context: Context): SystemCaptionsSettingProvider {
        // Reads system caption settings through the injected Context.
        return SystemCaptionsSettingProvider.Impl(context)
    }

    /**
     * The factory is called only once, because the result is scoped.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideCastService(factory: CastServiceFactory): CastService =
        factory.createCastService()

    /**
     * The loader and AdsController share the same AdEventSource instance, so events seen by one
     * reach the other's source.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideAdsLoader(context: Context, adEventSource: AdEventSource, adErrorSource: AdErrorSource): AdsLoaderWrapper =
        AdsLoaderWrapperImpl(context, adEventSource, adErrorSource)


    /**
     * Unlike the other components, which get GlobalDisposable itself, this one gets a disposable
     * made by newChildDisposable from it.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideAdsController(
        queueController: PlaybackQueueController,
        adEventSource: AdEventSource,
        globalDisposable: GlobalDisposable
    ): AdsController =
        AdsController.Impl(queueController, adEventSource, globalDisposable.newChildDisposable())

    /**
     * The player is built from the shared track selector, ads loader and bindable ad view
     * provider, and each of those is a singleton.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideVideoPlayer(
        context: Context,
        trackSelector: CaptionsTrackSelector,
        adsLoader: AdsLoaderWrapper,
        adViewProvider: BindableAdViewProviderWrapper,
        schedulers: SchedulersSet
    ): LocalVideoPlayer =
        LocalVideoPlayer.Impl(context, trackSelector, adsLoader, adViewProvider, schedulers)

    @JvmStatic
    @Provides
    @Singleton
    fun provideVideoQualitySelector(trackSelector: CaptionsTrackSelector): VideoQualitySelector {
        // Wraps the same CaptionsTrackSelector instance that the player uses.
        return VideoQualitySelector.Impl(trackSelector)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideCurrentVideoQualitiesSource(processor: VideoQualityProcessor): CurrentVideoQualitiesSource {
        // Exposes the qualities of the current video through the singleton VideoQualityProcessor.
        return CurrentVideoQualitiesSource.Impl(processor)
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideQualitiesProvider(): GlobalQualitiesSource {
        // Has no dependencies, and a single instance is shared with VideoQualityProcessor.
        return GlobalQualitiesSource.Impl()
    }

    @JvmStatic
    @Provides
    @Singleton
    fun provideVideoQualityProcessor(
        localVideoPlayer: LocalVideoPlayer,
        trackSelector: VideoQualitySelector,
        globalQualitiesSource: GlobalQualitiesSource,
        schedulers: SchedulersSet,
        disposable: GlobalDisposable
    ): VideoQualityProcessor {
        // Ties the player, quality selector and global qualities together, so building it also
        // builds the whole LocalVideoPlayer chain.
        return VideoQualityProcessor.Impl(localVideoPlayer, trackSelector, globalQualitiesSource, schedulers, disposable)
    }

    /**
     * The base domain is read from CoreApplication.config once, when this singleton is first
     * created, and passed to the constructor.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideShareUrlProvider(stringResources: StringResources): ShareUrlProvider =
        ShareUrlProvider.Impl(stringResources, CoreApplication.config.getBaseDomain())

    /**
     * Combines the watch-later source with both repositories and the shared disposable.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideWatchLaterProcessor(
        watchLaterSource: WatchLaterSource,
        cacheRepository: ICacheRepository,
        dataRepository: IDataRepository,
        disposable: GlobalDisposable
    ): WatchLaterProcessor =
        WatchLaterProcessor.Impl(
            watchLaterSource, cacheRepository, dataRepository, disposable
        )

    /**
     * Shared with LocalVideoPlayer, so ad views bound through this instance are the ones the
     * player sees.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideBindableAdViewProvider(): BindableAdViewProviderWrapper = BindableAdViewProviderWrapperImpl()

    /**
     * A single factory instance that AdsProviderImpl uses.
     */
    @JvmStatic
    @Provides
    @Singleton
    fun provideAdsUrlBuilderFactory(): AdsUrlBuilderFactory = AdsUrlBuilderFactory.Impl()

    @JvmStatic
    @PlayUrlPlaceholders
    @Provides
    fun providerPlayUrlPlaceholderProcessor(
        applicationSettings: ApplicationSettings
    ): UrlPlaceholdersProcessor {
        // Each call creates a new processor from the injected ApplicationSettings.
        return PlayUrlPlaceholdersProcessor(applicationSettings)
    }

}
