/*
 * Fills nineteen dependencies of an already-constructed MainActivity from Dagger Provider objects
 * supplied to the constructor or to create. injectMembers works in two stages: the orientation
 * repository goes through BaseActivity_MembersInjector, and the remaining eighteen go through this
 * class's own static setters, each writing one field of the activity directly. Every provider is
 * asked for its value once per injectMembers call, in declaration order, and this class touches no
 * field before that call. The static setters are public, so any one field can be set without
 * building this injector, as this class itself does with the base-class setter.
 */
package co.cytero.videoapp;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.PrepareManager;
import co.cytero.core.BaseActivity_MembersInjector;
import co.cytero.core.billing.BillingConfigurationProvider;
import co.cytero.core.data.auth.AnonymousUserIdProvider;
import co.cytero.core.data.playback.AutoPlaySettingProvider;
import co.cytero.core.data.playback.PlaybackBackgroundSettingsProvider;
import co.cytero.core.data.playback.PlaybackQueueController;
import co.cytero.di.modules.app.PlayUrlPlaceholders;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.domain.auth.AuthInteractorPhone;
import co.cytero.videoapp.playback.CastConfigurationProvider;
import co.cytero.videoapp.repositories.IOrientationRepository;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.util.ApplicationSettings;

import com.pelrotec.common.ads.AdsPrivacyService;
import com.pelrotec.common.ads.UserIdProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;

/**
 * Holds no state besides the nineteen providers, so one instance can inject many activities, each
 * call fetching its own values.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * This is the only provider whose value is not written by a setter of this class; injectMembers
   * passes it to BaseActivity_MembersInjector instead.
   */
  private final Provider<IOrientationRepository> orientationRepositoryProvider;

  /**
   * Each field keeps a Provider rather than an object, so the value is fetched only when
   * injectMembers runs and is fetched again on every later call. Whether repeated calls or
   * different activities get the same object depends on the provider's binding.
   */
  private final Provider<IAdsManager> mAdsManagerProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<AuthInteractorPhone> authInteractorPhoneProvider;

  private final Provider<PrepareManager> mPrepareManagerProvider;

  private final Provider<IPlaybackRepository> mPlaybackRepositoryProvider;

  private final Provider<ApplicationSettings> appSettingsProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<PlaybackQueueController> playbackQueueControllerProvider;

  private final Provider<PlaybackBackgroundSettingsProvider> playbackBackgroundSettingsProvider;

  private final Provider<AutoPlaySettingProvider> autoPlaySettingProvider;

  private final Provider<CastConfigurationProvider> castConfigurationProvider;

  private final Provider<BillingConfigurationProvider> billingConfigurationProvider;

  private final Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider;

  /**
   * This is a Provider<UserIdProvider>: get() yields the UserIdProvider object that
   * injectUserIdProvider stores, not an id. The settings and configuration providers around it
   * follow the same pattern.
   */
  private final Provider<UserIdProvider> userIdProvider;

  private final Provider<AdsPrivacyService> adsPrivacyServiceProvider;

  private final Provider<AnonymousUserIdProvider> anonymousUserIdProvider;

  /**
   * Only stores the nineteen providers and calls no get(), so building the injector has no effect
   * on the activity or on the bound objects.
   */
  public MainActivity_MembersInjector(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<AuthInteractorPhone> authInteractorPhoneProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<PlaybackQueueController> playbackQueueControllerProvider,
      Provider<PlaybackBackgroundSettingsProvider> playbackBackgroundSettingsProvider,
      Provider<AutoPlaySettingProvider> autoPlaySettingProvider,
      Provider<CastConfigurationProvider> castConfigurationProvider,
      Provider<BillingConfigurationProvider> billingConfigurationProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider,
      Provider<UserIdProvider> userIdProvider,
      Provider<AdsPrivacyService> adsPrivacyServiceProvider,
      Provider<AnonymousUserIdProvider> anonymousUserIdProvider) {
    this.orientationRepositoryProvider = orientationRepositoryProvider;
    this.mAdsManagerProvider = mAdsManagerProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.authInteractorPhoneProvider = authInteractorPhoneProvider;
    this.mPrepareManagerProvider = mPrepareManagerProvider;
    this.mPlaybackRepositoryProvider = mPlaybackRepositoryProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.playbackQueueControllerProvider = playbackQueueControllerProvider;
    this.playbackBackgroundSettingsProvider = playbackBackgroundSettingsProvider;
    this.autoPlaySettingProvider = autoPlaySettingProvider;
    this.castConfigurationProvider = castConfigurationProvider;
    this.billingConfigurationProvider = billingConfigurationProvider;
    this.urlPlaceholdersProcessorProvider = urlPlaceholdersProcessorProvider;
    this.userIdProvider = userIdProvider;
    this.adsPrivacyServiceProvider = adsPrivacyServiceProvider;
    this.anonymousUserIdProvider = anonymousUserIdProvider;
  }

  /**
   * Forwards to the constructor in the same parameter order. All nineteen Provider type arguments
   * differ, so a swapped pair fails to compile instead of injecting the wrong object.
   */
  public static MembersInjector<MainActivity> create(
      Provider<IOrientationRepository> orientationRepositoryProvider,
      Provider<IAdsManager> mAdsManagerProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider,
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<AuthInteractorPhone> authInteractorPhoneProvider,
      Provider<PrepareManager> mPrepareManagerProvider,
      Provider<IPlaybackRepository> mPlaybackRepositoryProvider,
      Provider<ApplicationSettings> appSettingsProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<PlaybackQueueController> playbackQueueControllerProvider,
      Provider<PlaybackBackgroundSettingsProvider> playbackBackgroundSettingsProvider,
      Provider<AutoPlaySettingProvider> autoPlaySettingProvider,
      Provider<CastConfigurationProvider> castConfigurationProvider,
      Provider<BillingConfigurationProvider> billingConfigurationProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider,
      Provider<UserIdProvider> userIdProvider,
      Provider<AdsPrivacyService> adsPrivacyServiceProvider,
      Provider<AnonymousUserIdProvider> anonymousUserIdProvider) {
    return new MainActivity_MembersInjector(orientationRepositoryProvider, mAdsManagerProvider, historyProgressRepositoryProvider, mCacheRepositoryProvider, mDataRepositoryProvider, authInteractorPhoneProvider, mPrepareManagerProvider, mPlaybackRepositoryProvider, appSettingsProvider, menuRouterProvider, playbackQueueControllerProvider, playbackBackgroundSettingsProvider, autoPlaySettingProvider, castConfigurationProvider, billingConfigurationProvider, urlPlaceholdersProcessorProvider, userIdProvider, adsPrivacyServiceProvider, anonymousUserIdProvider);
  }

  /**
   * Sets the base-class dependency first, then the activity's own fields in declaration order. If
   * a get() throws, fields already set keep their values and the rest stay at their defaults;
   * nothing is rolled back. Calling this again replaces every field with freshly fetched values.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    // Delegates to the base-class injector's static setter, so code outside this class sets the
    // orientation repository.
    BaseActivity_MembersInjector.injectOrientationRepository(instance, orientationRepositoryProvider.get());
    injectMAdsManager(instance, mAdsManagerProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectAuthInteractorPhone(instance, authInteractorPhoneProvider.get());
    injectMPrepareManager(instance, mPrepareManagerProvider.get());
    injectMPlaybackRepository(instance, mPlaybackRepositoryProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectPlaybackQueueController(instance, playbackQueueControllerProvider.get());
    injectPlaybackBackgroundSettingsProvider(instance, playbackBackgroundSettingsProvider.get());
    injectAutoPlaySettingProvider(instance, autoPlaySettingProvider.get());
    injectCastConfigurationProvider(instance, castConfigurationProvider.get());
    injectBillingConfigurationProvider(instance, billingConfigurationProvider.get());
    injectUrlPlaceholdersProcessor(instance, urlPlaceholdersProcessorProvider.get());
    injectUserIdProvider(instance, userIdProvider.get());
    injectAdsPrivacyService(instance, adsPrivacyServiceProvider.get());
    injectAnonymousUserIdProvider(instance, anonymousUserIdProvider.get());
  }

  /**
   * Each setter assigns its argument straight to the activity's field with no null check, so
   * passing null leaves the field null. The field has to be reachable from this package for the
   * assignment to compile.
   */
  public static void injectMAdsManager(MainActivity instance, IAdsManager mAdsManager) {
    instance.mAdsManager = mAdsManager;
  }

  public static void injectHistoryProgressRepository(MainActivity instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }

  public static void injectMCacheRepository(MainActivity instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(MainActivity instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectAuthInteractorPhone(MainActivity instance,
      AuthInteractorPhone authInteractorPhone) {
    instance.authInteractorPhone = authInteractorPhone;
  }

  /**
   * Stored as is. As with every setter here, the last call wins, so a later direct call overwrites
   * what injectMembers set.
   */
  public static void injectMPrepareManager(MainActivity instance, PrepareManager mPrepareManager) {
    instance.mPrepareManager = mPrepareManager;
  }

  public static void injectMPlaybackRepository(MainActivity instance,
      IPlaybackRepository mPlaybackRepository) {
    instance.mPlaybackRepository = mPlaybackRepository;
  }

  public static void injectAppSettings(MainActivity instance, ApplicationSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectMenuRouter(MainActivity instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectPlaybackQueueController(MainActivity instance,
      PlaybackQueueController playbackQueueController) {
    instance.playbackQueueController = playbackQueueController;
  }

  public static void injectPlaybackBackgroundSettingsProvider(MainActivity instance,
      PlaybackBackgroundSettingsProvider playbackBackgroundSettingsProvider) {
    instance.playbackBackgroundSettingsProvider = playbackBackgroundSettingsProvider;
  }

  public static void injectAutoPlaySettingProvider(MainActivity instance,
      AutoPlaySettingProvider autoPlaySettingProvider) {
    instance.autoPlaySettingProvider = autoPlaySettingProvider;
  }

  public static void injectCastConfigurationProvider(MainActivity instance,
      CastConfigurationProvider castConfigurationProvider) {
    instance.castConfigurationProvider = castConfigurationProvider;
  }

  public static void injectBillingConfigurationProvider(MainActivity instance,
      BillingConfigurationProvider billingConfigurationProvider) {
    instance.billingConfigurationProvider = billingConfigurationProvider;
  }

  @PlayUrlPlaceholders
  public static void injectUrlPlaceholdersProcessor(MainActivity instance,
      UrlPlaceholdersProcessor urlPlaceholdersProcessor) {
    instance.urlPlaceholdersProcessor = urlPlaceholdersProcessor;
  }

  /**
   * Stores the value that userIdProvider.get() returned during this injectMembers run, so a later
   * injection may store a different object.
   */
  public static void injectUserIdProvider(MainActivity instance, UserIdProvider userIdProvider) {
    instance.userIdProvider = userIdProvider;
  }

  public static void injectAdsPrivacyService(MainActivity instance,
      AdsPrivacyService adsPrivacyService) {
    instance.adsPrivacyService = adsPrivacyService;
  }

  /**
   * This is the last of the eighteen own setters and the last step of injectMembers. Once it
   * returns, every dependency handled here has been set on the activity.
   */
  public static void injectAnonymousUserIdProvider(MainActivity instance,
      AnonymousUserIdProvider anonymousUserIdProvider) {
    instance.anonymousUserIdProvider = anonymousUserIdProvider;
  }
}
