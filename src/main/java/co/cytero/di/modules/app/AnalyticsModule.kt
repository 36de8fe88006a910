/*
 * Dagger module that builds one Tracker fanning events out to several trackers and wraps it in the
 * screen, purchase, EPG, playback, auth and ad analytics facades. The ad and EPG analytics
 * services combine those facades with event sources, time and disposables. The server tracker
 * sends through an AnalyticsApiService that is also built here. Every provider is a singleton, so
 * each facade, service and the tracker exist once per component, and all facades share the same
 * Tracker.
 */
package co.cytero.di.modules.app

import android.content.Context

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.AdAnalytics
import co.cytero.core.analytics.AdAnalyticsService
import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.analytics.EpgAnalytics
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.analytics.PlatformTrackersProvider
import co.cytero.core.analytics.PlaybackAnalytics
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.tracker.AppsFlyerTracker
import co.cytero.core.analytics.core.tracker.FirebaseTracker
import co.cytero.core.analytics.core.tracker.LogTracker
import co.cytero.core.analytics.core.tracker.RemoteTracker
import co.cytero.core.analytics.core.tracker.SegmentTracker
import co.cytero.core.analytics.core.tracker.ServerTracker
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.analytics.core.tracker.TrackerAggregator
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.core.data.network.service.AnalyticsApiService
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEventSource
import co.cytero.core.util.AppUtil
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.newChildDisposable

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
object AnalyticsModule {
    /**
     * All six facades below are built from the same singleton Tracker.
     */
    @Singleton
    @Provides
    @JvmStatic
    fun provideScreenAnalytics(tracker: Tracker): ScreenAnalytics = ScreenAnalytics.Impl(tracker)

    @Singleton
    @Provides
    @JvmStatic
    fun providePurchaseAnalytics(tracker: Tracker): PurchaseAnalytics =
            PurchaseAnalytics.Impl(tracker)

    @Singleton
    @Provides
    @JvmStatic
    fun provideEpgAnalytics(tracker: Tracker): EpgAnalytics = EpgAnalytics.Impl(tracker)

    @Singleton
    @Provides
    @JvmStatic
    fun providePlaybackAnalytics(tracker: Tracker): PlaybackAnalytics =
            PlaybackAnalytics.Impl(tracker)

    @Singleton
    @Provides
    @JvmStatic
    fun provideAuthAnalytics(tracker: Tracker): AuthAnalytics = AuthAnalytics.Impl(tracker)

    @Singleton
    @Provides
    @JvmStatic
    fun provideAdAnalytics(tracker: Tracker): AdAnalytics = AdAnalytics.Impl(tracker)

    /**
     * Receives a child created with newChildDisposable, while the EPG service below gets the
     * GlobalDisposable itself. Ad events and errors come from the singletons in AdModule.
     */
    @Singleton
    @Provides
    @JvmStatic
    fun provideAdAnalyticsService(
        globalDisposable: GlobalDisposable,
        playbackQueueController: PlaybackQueueController,
        adEventSource: AdEventSource,
        adErrorSource: AdErrorSource,
        adAnalytics:AdAnalytics,
        schedulers: SchedulersSet
    ): AdAnalyticsService =
        AdAnalyticsService.Impl(
            globalDisposable.newChildDisposable(),
            playbackQueueController,
            adEventSource,
            adErrorSource,
            adAnalytics,
            schedulers
        )

    /**
     * Gets the GlobalDisposable directly, plus TimeProvider and the EpgAnalytics facade from
     * provideEpgAnalytics.
     */
    @Singleton
    @Provides
    @JvmStatic
    fun provideEpgAnalyticsService(
        disposable: GlobalDisposable,
        timeProvider: TimeProvider,
        analytics: EpgAnalytics
    ): EpgAnalyticsService = EpgAnalyticsService.Impl(disposable, timeProvider, analytics)


    /**
     * The ServerTracker depends on provideAnalyticsApiService below, and Dagger builds that first
     * because it is a parameter here.
     */
    @Singleton
    @Provides
    @JvmStatic
    fun provideTracker(
        context: Context,
        platformTrackersProvider: PlatformTrackersProvider,
        analyticsApiService: AnalyticsApiService,
        disposable: GlobalDisposable
    ): Tracker {
        // Platform trackers come first, then the fixed list. listOfNotNull drops any create call
        // that returns null, so two platform trackers plus a null SegmentTracker give seven
        // entries. FirebaseTracker is built with its constructor and is always present.
        val trackers = platformTrackersProvider.getPlatformTrackers() +  listOfNotNull (
            ServerTracker.create(analyticsApiService, disposable),
            AppsFlyerTracker.create(context),
            RemoteTracker.create(),
            SegmentTracker.create(context),
            FirebaseTracker(context),
            LogTracker.create()
        )

        return TrackerAggregator(trackers)
    }

    @Singleton
    @Provides
    @JvmStatic
    fun provideAnalyticsApiService(
        context: Context,
        api: AnalyticsApi,
        micrositeProvider: MicrositeProvider,
        pipelines: CommonPipelines
    ): AnalyticsApiService {
        // The source string is read from the context once, when this singleton is first built. It
        // is passed to the service together with the microsite provider.
        val source = AppUtil.getSource(context)
        return AnalyticsApiService.Impl(api, pipelines, micrositeProvider, source)
    }
}
