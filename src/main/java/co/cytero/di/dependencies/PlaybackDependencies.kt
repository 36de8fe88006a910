/*
 * Declares what a playback screen needs from the enclosing graph: local and remote playback and
 * queue control, playback, screen and ad analytics, ads and ad views, captions, quality,
 * watch-later, orientation, session type, sharing, casting, background service starting and chat.
 * Because it extends LiveChatDependencies, an implementation must also supply everything that
 * interface asks for. Where the signatures match, one provider function serves both interfaces.
 */
package co.cytero.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AdAnalyticsService
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.analytics.PlaybackAnalyticsService
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.data.PermissionsProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.PlaybackBackgroundUiServiceController
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.RemotePlaybackController
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.data.playback.closedcaptions.CaptionsSettingService
import co.cytero.core.data.playback.quality.CurrentVideoQualitiesSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.data.video.ShareUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.core.platform.BackgroundServiceStarter
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater.WatchLaterProcessor

/**
 * Members marked override come from LiveChatDependencies or its supertypes, so each one has a
 * single implementation shared by both interfaces.
 */
interface PlaybackDependencies : LiveChatDependencies {

    fun provideLocalPlaybackController(): LocalPlaybackController

    fun provideRemotePlaybackController(): RemotePlaybackController

    override fun provideTimeDateFormatter(): TimeDateFormatter

    fun providePlaybackQueueController(): PlaybackQueueController

    override fun provideUserNameSource(): UserNameSource

    override fun provideSchedulersSet(): SchedulersSet

    fun providePlaybackAnalytics(): PlaybackAnalytics

    fun providePlaybackAnalyticsService(): PlaybackAnalyticsService

    fun provideScreenAnalytics(): ScreenAnalytics

    fun providePermissionsProvider(): PermissionsProvider

    fun provideAdAnalyticsService(): AdAnalyticsService

    override fun provideStringResources(): StringResources

    fun provideAdsController(): AdsController

    /**
     * Callers get a CaptionsSettingService from this function, even though the function name
     * mentions caption language.
     */
    fun provideCaptionLanguageService(): CaptionsSettingService

    fun provideCurrentVideoQualitiesSource(): CurrentVideoQualitiesSource

    fun provideWatchLaterProcessor(): WatchLaterProcessor

    fun provideWatchLaterSource(): WatchLaterSource

    fun provideOrientationSource(): OrientationSource

    fun provideSessionTypeSource(): SessionTypeSource

    fun providePlaybackBackgroundUiServiceController(): PlaybackBackgroundUiServiceController

    fun provideShareUrlProvider(): ShareUrlProvider

    fun provideCastConfigurationProvider(): CastConfigurationProvider

    /**
     * Returns the wrapper type rather than a bare ad view provider, so consumers depend on
     * BindableAdViewProviderWrapper.
     */
    fun provideBindableAdViewProvider(): BindableAdViewProviderWrapper

    fun provideBackgroundServiceStarter(): BackgroundServiceStarter

    /**
     * Returns a ChatServiceFactory. It is declared new here, unlike the inherited chat provider
     * just below.
     */
    fun provideChatApiFactory(): ChatServiceFactory

    override fun provideChatMessagesEnabledProvider(): ChatMessagesEnabledProvider
}
