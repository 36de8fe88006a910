/*
 * Supplies IAdsManager instances: each get() resolves a UserIdProvider and a
 * UrlPlaceholdersProcessor and passes them to AppModule.provideAdsManager, whose result must not
 * be null.
 */
package co.cytero.di.modules.app;

import co.cytero.videoapp.ads.IAdsManager;

import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;

public final class AppModule_ProvideAdsManagerFactory implements Factory<IAdsManager> {
  /**
   * Despite its name, this field is a Provider of UserIdProvider, so calling get() on it returns
   * the dependency itself.
   */
  private final Provider<UserIdProvider> userIdProvider;

  private final Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider;

  public AppModule_ProvideAdsManagerFactory(
      Provider<UserIdProvider> userIdProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
    this.userIdProvider = userIdProvider;
    this.urlPlaceholdersProcessorProvider = urlPlaceholdersProcessorProvider;
  }

  @Override
  public IAdsManager get() {
    // Both providers are called anew on every get(); this class caches nothing.
    return provideAdsManager(userIdProvider.get(), urlPlaceholdersProcessorProvider.get());
  }

  public static AppModule_ProvideAdsManagerFactory create(
      Provider<UserIdProvider> userIdProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
    return new AppModule_ProvideAdsManagerFactory(userIdProvider, urlPlaceholdersProcessorProvider);
  }

  public static IAdsManager provideAdsManager(
      UserIdProvider userIdProvider, UrlPlaceholdersProcessor urlPlaceholdersProcessor) {
    // A null from the module method becomes a NullPointerException rather than an injected null.
    return Preconditions.checkNotNullFromProvides(
        AppModule.provideAdsManager(userIdProvider, urlPlaceholdersProcessor));
  }
}
