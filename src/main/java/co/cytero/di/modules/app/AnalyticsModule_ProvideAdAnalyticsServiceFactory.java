/*
 * Supplies AdAnalyticsService instances. The constructor stores six Providers, and each get()
 * resolves all six in declaration order and passes them to
 * AnalyticsModule.provideAdAnalyticsService. No instance is kept here, so every get() returns
 * whatever that module method yields on that call. A null result is rejected with a
 * NullPointerException instead of being injected.
 */
package co.cytero.di.modules.app;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.analytics.AdAnalytics;
import co.cytero.core.analytics.AdAnalyticsService;
import co.cytero.core.data.playback.PlaybackQueueController;
import co.cytero.core.data.playback.ads.events.AdErrorSource;
import co.cytero.core.data.playback.ads.events.AdEventSource;
import co.cytero.extenstions.rx2.GlobalDisposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideAdAnalyticsServiceFactory implements Factory<AdAnalyticsService> {
  /**
   * Resolved only inside get(), not when the factory is built, so dependencies are created at
   * first use.
   */
  private final Provider<GlobalDisposable> globalDisposableProvider;

  private final Provider<PlaybackQueueController> playbackQueueControllerProvider;

  private final Provider<AdEventSource> adEventSourceProvider;

  private final Provider<AdErrorSource> adErrorSourceProvider;

  private final Provider<AdAnalytics> adAnalyticsProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  /**
   * Stores the providers without calling them; none is checked for null here, so a null provider
   * fails only at the first get().
   */
  public AnalyticsModule_ProvideAdAnalyticsServiceFactory(
      Provider<GlobalDisposable> globalDisposableProvider,
      Provider<PlaybackQueueController> playbackQueueControllerProvider,
      Provider<AdEventSource> adEventSourceProvider,
      Provider<AdErrorSource> adErrorSourceProvider,
      Provider<AdAnalytics> adAnalyticsProvider,
      Provider<SchedulersSet> schedulersProvider) {
    this.globalDisposableProvider = globalDisposableProvider;
    this.playbackQueueControllerProvider = playbackQueueControllerProvider;
    this.adEventSourceProvider = adEventSourceProvider;
    this.adErrorSourceProvider = adErrorSourceProvider;
    this.adAnalyticsProvider = adAnalyticsProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public AdAnalyticsService get() {
    // Calls each provider once per get(); whether that yields a new or a shared object depends on
    // how that provider is bound.
    return provideAdAnalyticsService(
        globalDisposableProvider.get(),
        playbackQueueControllerProvider.get(),
        adEventSourceProvider.get(),
        adErrorSourceProvider.get(),
        adAnalyticsProvider.get(),
        schedulersProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static AnalyticsModule_ProvideAdAnalyticsServiceFactory create(
      Provider<GlobalDisposable> globalDisposableProvider,
      Provider<PlaybackQueueController> playbackQueueControllerProvider,
      Provider<AdEventSource> adEventSourceProvider,
      Provider<AdErrorSource> adErrorSourceProvider,
      Provider<AdAnalytics> adAnalyticsProvider,
      Provider<SchedulersSet> schedulersProvider) {
    return new AnalyticsModule_ProvideAdAnalyticsServiceFactory(
        globalDisposableProvider,
        playbackQueueControllerProvider,
        adEventSourceProvider,
        adErrorSourceProvider,
        adAnalyticsProvider,
        schedulersProvider);
  }

  /**
   * Lets callers that already hold the six dependencies build the service without Providers,
   * keeping the same null check.
   */
  public static AdAnalyticsService provideAdAnalyticsService(
      GlobalDisposable globalDisposable,
      PlaybackQueueController playbackQueueController,
      AdEventSource adEventSource,
      AdErrorSource adErrorSource,
      AdAnalytics adAnalytics,
      SchedulersSet schedulers) {
    // Throws NullPointerException if the module method returns null, so get() never hands out
    // null.
    return Preconditions.checkNotNullFromProvides(
        AnalyticsModule.provideAdAnalyticsService(
            globalDisposable,
            playbackQueueController,
            adEventSource,
            adErrorSource,
            adAnalytics,
            schedulers));
  }
}
