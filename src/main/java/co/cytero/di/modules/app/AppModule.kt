/*
 * Turns the Context, the app's config and the Session singleton into the app's shared services.
 * One Retrofit feeds every backend API, and the repositories combine those APIs with the
 * microsite, the session and the app-lifetime disposable. Remote config, billing, subscriptions
 * and lock icons are built on top of those repositories. Every method except providePrepareManager
 * and provideApplicationInitializer is @Singleton; those two build a new object for each
 * injection.
 */
package co.cytero.di.modules.app

import android.content.Context
import co.cytero.common.cache.CacheRepository
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.DataRepository
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.LoadingItemsState
import co.cytero.common.data.PrepareManager
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.data.subscription.SubscriptionApi
import co.cytero.common.funnel.lock.ILockIconService
import co.cytero.common.funnel.lock.LockIconService
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.CoreApplication
import co.cytero.core.analytics.PlatformTrackersProvider
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.billing.Billing
import co.cytero.core.data.ApplicationInitializer
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.ContinueWatchingApiService
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkFactory
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.api.ChatBannedApi
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.service.PlayUrlApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.platform.ScreenSizeProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.platform.TimeProvider
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.core.data.playback.cast.CastServiceFactory
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.core.data.video.VideoUrlProvider
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.domain.bundle.BundleTvDelegate
import co.cytero.videoapp.R
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.playback.CastConfigurationProvider
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.IRemoteConfig
import co.cytero.videoapp.remote.config.RemoteConfig
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.services.purchase.ConsumablePurchasesStorage
import co.cytero.videoapp.services.purchase.PurchaseService
import co.cytero.videoapp.services.purchase.PurchaseServiceImpl
import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelrotec.common.ads.AdsPrivacyService
import co.cytero.core.billing.BillingConfigurationProvider
import co.cytero.core.data.PermissionsProvider
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.repositories.IOrientationRepository
import co.cytero.videoapp.repositories.IPlaybackRepository
import co.cytero.videoapp.util.ApplicationSettings
import com.pelrotec.common.ads.UserIdProvider
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import javax.inject.Singleton

/**
 * The bindings that no other module provides, in commented blocks by area.
 */
@Module
object AppModule {

    // --- platform, schedulers, app-lifetime disposables ---

    @Provides
    @Singleton
    @JvmStatic
    fun provideGlobalDisposable(): GlobalDisposable = GlobalDisposable.Impl()

    /**
     * This one SchedulersSet is shared by the watch-later source, the history repository and the
     * cast factory.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideSchedulersSet(): SchedulersSet = SchedulersSet.Impl()

    /**
     * Single shared clock; it takes no arguments, so it does not depend on the Context.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideTimeProvider(): TimeProvider = TimeProvider.Impl()

    /**
     * Every Context-taking provider here gets the Context from AppComponent.Factory.create,
     * whatever kind of Context that was.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideStringResources(context: Context): StringResources = StringResources.Impl(context)

    @Provides
    @Singleton
    @JvmStatic
    fun provideTimeDateFormatter(context: Context): TimeDateFormatter = TimeDateFormatter.Impl(context)

    @Provides
    @Singleton
    @JvmStatic
    fun provideDeviceIdProvider(context: Context): DeviceIdProvider = DeviceIdProvider.Impl(context)

    @Provides
    @Singleton
    @JvmStatic
    fun provideScreenSizeProvider(context: Context): ScreenSizeProvider = ScreenSizeProvider.Impl(context)

    @Provides
    @Singleton
    @JvmStatic
    fun provideUuidGenerator(): UuidGenerator = UuidGenerator.Impl()

    /**
     * Built once, so every consumer shares the same connectivity source.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideNetworkConnectionSource(context: Context): NetworkConnectionSource = NetworkConnectionSource.Impl(context)

    /**
     * Built once from the bound Context and shared by every consumer.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideOrientationSource(context: Context): OrientationSource = OrientationSource.Impl(context)

    // --- backend ---

    /** The backend at the base URL setting; a signed-in user's requests carry the user's id as their token. */
    @Provides
    @Singleton
    @JvmStatic
    fun provideRetrofit(): Retrofit =
        NetworkFactory.retrofit(CoreApplication.config.apiBaseUrl) {
            // The session is read inside the lambda, so each call sees the current sign-in state
            // rather than the one at Retrofit build time. An anonymous session gives null and a
            // signed-in one gives its userId.
            Session.getInstance().let { if (it.isAnonymous) null else it.userId }
        }

    /**
     * Every API interface below comes from this one Retrofit, so they all share the base URL and
     * the token lambda.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideCyteroApi(retrofit: Retrofit): CyteroApi = retrofit.create(CyteroApi::class.java)

    @Provides
    @Singleton
    @JvmStatic
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    @Provides
    @Singleton
    @JvmStatic
    fun provideAnalyticsApi(retrofit: Retrofit): AnalyticsApi = retrofit.create(AnalyticsApi::class.java)

    /**
     * The interface is built by Retrofit from the shared instance, so it uses the same base URL
     * and token.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideChatBannedApi(retrofit: Retrofit): ChatBannedApi = retrofit.create(ChatBannedApi::class.java)

    /**
     * PlayUrlApi is not bound itself, so only this service can reach it.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun providePlayUrlApiService(retrofit: Retrofit, micrositeProvider: MicrositeProvider, pipelines: CommonPipelines): PlayUrlApiService =
        PlayUrlApiService.Impl(retrofit.create(PlayUrlApi::class.java), micrositeProvider, pipelines)

    /**
     * One pipelines instance; PlayUrlApiService takes it as a constructor argument.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideCommonPipelines(): CommonPipelines = CommonPipelines.Impl()

    /**
     * The string is read once, when the singleton is first built. The lambda returns that captured
     * value, so a later resource change is not seen.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideMicrositeProvider(context: Context): MicrositeProvider =
        context.getString(R.string.microsite).let { MicrositeProvider.Impl { it } }

    // --- catalogue data, session and ads privacy ---

    @Provides
    @Singleton
    @JvmStatic
    fun provideCacheRepository(): ICacheRepository = CacheRepository()

    /**
     * The microsite and session are passed as lambdas and read on each call. The new
     * LoadingItemsState belongs only to this repository.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideDataRepository(
        cacheRepository: ICacheRepository,
        micrositeProvider: MicrositeProvider,
        api: CyteroApi,
        adsPrivacyService: AdsPrivacyService,
        watchLaterSource: WatchLaterSource,
        continueWatchingSource: ContinueWatchingSource
    ): IDataRepository = DataRepository(
        cacheRepository, { micrositeProvider.microsite }, api, { Session.getInstance() }, LoadingItemsState(),
        adsPrivacyService, watchLaterSource, continueWatchingSource
    )

    /**
     * ConsumerProvider sits on the repository, and PermissionsProvider and the lock icon service
     * in turn sit on ConsumerProvider.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideConsumerProvider(dataRepository: IDataRepository): ConsumerProvider = ConsumerProvider.Impl(dataRepository)

    /**
     * GlobalDisposable.Impl has no dispose, so subscriptions added here last as long as the
     * process.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideWatchLaterSource(
        api: CyteroApi,
        micrositeProvider: MicrositeProvider,
        sessionTypeSource: SessionTypeSource,
        disposable: GlobalDisposable,
        schedulers: SchedulersSet
    ): WatchLaterSource = WatchLaterSource.Impl(api, micrositeProvider, sessionTypeSource, disposable, schedulers)

    /**
     * It shares the app-lifetime disposable and schedulers with WatchLaterSource.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideHistoryProgressRepository(
        service: ContinueWatchingApiService,
        sessionTypeSource: SessionTypeSource,
        disposable: GlobalDisposable,
        schedulers: SchedulersSet
    ): IHistoryProgressRepository = IHistoryProgressRepository.Impl(service, sessionTypeSource, disposable, schedulers)

    /**
     * This binding is unscoped: each injection point gets its own manager over the shared
     * repositories.
     */
    @Provides
    @JvmStatic
    fun providePrepareManager(
        dataRepository: IDataRepository,
        cacheRepository: ICacheRepository,
        videoUrlProvider: VideoUrlProvider
    ): PrepareManager = PrepareManager.Impl(dataRepository, cacheRepository, videoUrlProvider)

    /**
     * DataRepository takes this service as a constructor argument.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideAdsPrivacyService(context: Context): AdsPrivacyService = AdsPrivacyService.Impl(context)

    /**
     * Session.getInstance() runs once, when this singleton is first built, so the source keeps
     * that Session object.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideUserIdSource(): UserIdSource = UserIdSource.Impl(Session.getInstance())

    /**
     * As with the user id, the Session object is read once and kept.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideUserNameSource(): UserNameSource = UserNameSource.Impl(Session.getInstance())

    // --- playback: casting ---

    @Provides
    @Singleton
    @JvmStatic
    fun provideCastServiceFactory(context: Context, schedulers: SchedulersSet): CastServiceFactory =
        CastServiceFactory.Impl(context, schedulers)

    @Provides
    @Singleton
    @JvmStatic
    fun provideCastConfigurationProvider(): CastConfigurationProvider = CastConfigurationProvider.Impl(true)

    // --- phone app: MainActivity, the legacy player's state, the context menu ---

    @Provides
    @Singleton
    @JvmStatic
    fun provideAdsManager(
        userIdProvider: UserIdProvider,
        @AdsPlaceholders urlPlaceholdersProcessor: UrlPlaceholdersProcessor
    ): IAdsManager = IAdsManager.Impl(userIdProvider, urlPlaceholdersProcessor)

    /**
     * The orientation is read once, at creation, and only that value is passed to the constructor.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideOrientationRepository(context: Context): IOrientationRepository =
        IOrientationRepository.Impl(context.resources.configuration.orientation)

    /**
     * The player's repository is built once with no arguments and shared by every caller.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun providePlaybackRepository(): IPlaybackRepository = IPlaybackRepository.Impl()

    /**
     * provideRemoteConfig reads isTV from these settings.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideApplicationSettings(context: Context): ApplicationSettings = ApplicationSettings.Impl(context)

    @Provides
    @Singleton
    @JvmStatic
    fun provideBillingConfigurationProvider(): BillingConfigurationProvider = BillingConfigurationProvider.Impl()

    /**
     * Permissions come from the consumer data that the repository loads.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun providePermissionsProvider(consumerProvider: ConsumerProvider): PermissionsProvider =
        PermissionsProvider.Impl(consumerProvider)

    // --- start: what the splash waits for ---

    @Provides
    @JvmStatic
    fun provideApplicationInitializer(
        remoteConfig: IRemoteConfig,
        authService: AuthService,
        dataRepository: IDataRepository,
        consumerProvider: ConsumerProvider,
        subscriptionRepository: ISubscriptionRepository
    ): ApplicationInitializer = ApplicationInitializer.Impl(
        remoteConfig, authService, dataRepository, consumerProvider, subscriptionRepository
    )

    // --- TV app: home, bundles ---

    @Provides
    @Singleton
    @JvmStatic
    fun provideBundleTvDelegate(): BundleTvDelegate =
        BundleTvDelegate.Impl()

    // --- services: remote config, analytics trackers, purchases, lock icons ---

    /** Fetched at most once an hour; the document is read under the microsite's key. */
    @Provides
    @Singleton
    @JvmStatic
    fun provideRemoteConfig(micrositeProvider: MicrositeProvider, applicationSettings: ApplicationSettings): IRemoteConfig {
        // This is the process-wide Firebase instance, so these defaults apply to every reader of
        // it.
        val firebase = FirebaseRemoteConfig.getInstance()
        // Hyphens become underscores in the key, so "a-b" gets the default "{}" under "a_b".
        // setDefaultsAsync returns a Task, and RemoteConfig is built without waiting for it.
        firebase.setDefaultsAsync(mapOf(micrositeProvider.microsite.replace("-", "_") to "{}"))
        // RemoteConfig gets the microsite as it is, hyphens included, together with the TV flag.
        return RemoteConfig(firebase, 3600L, micrositeProvider.microsite, applicationSettings.isTV)
    }

    /** Both apps share the core's trackers and add none of their own. */
    @Provides
    @Singleton
    @JvmStatic
    fun providePlatformTrackersProvider(): PlatformTrackersProvider =
        PlatformTrackersProvider.Impl(emptyList())

    /**
     * The subscription API comes from the shared Retrofit. This repository feeds lock icons,
     * purchases and the app initializer.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideSubscriptionRepository(retrofit: Retrofit, micrositeProvider: MicrositeProvider): ISubscriptionRepository =
        ISubscriptionRepository.Impl(
            retrofit.create(SubscriptionApi::class.java), micrositeProvider)

    @Provides
    @Singleton
    @JvmStatic
    fun provideBilling(): Billing =
        Billing.Impl(BillingClient())

    /**
     * Whether lock icons show depends on the subscription repository.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideLockIconEnabledService(subscriptionRepository: ISubscriptionRepository): LockIconEnabledService =
        LockIconEnabledService.Impl(subscriptionRepository)

    /**
     * The lock icon service combines cached data, consumer data and the enabled check.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun provideLockIconService(
        cacheRepository: ICacheRepository,
        consumerProvider: ConsumerProvider,
        lockIconEnabledService: LockIconEnabledService
    ): ILockIconService =
        LockIconService(cacheRepository, consumerProvider, lockIconEnabledService)

    /**
     * ConsumablePurchasesStorage is built here from the Context rather than taken from the graph,
     * so only this service holds it. PurchaseAnalytics comes from another module.
     */
    @Provides
    @Singleton
    @JvmStatic
    fun providePurchaseService(
        context: Context,
        subscriptionRepository: ISubscriptionRepository,
        billing: Billing,
        disposable: GlobalDisposable,
        lockIconEnabledService: LockIconEnabledService,
        analytics: PurchaseAnalytics
    ): PurchaseService =
        PurchaseServiceImpl(
            subscriptionRepository, billing, ConsumablePurchasesStorage(context),
            disposable, lockIconEnabledService, analytics
        )
}
