/*
 * Supplies the UserIdProvider: on each get() it resolves a SessionManager, an AdsPrivacyService,
 * an AnonymousUserIdProvider and a SchedulersSet and passes them to
 * AuthModule.provideUserIdProvider. Only the four Providers are stored and no result is cached.
 * The not-null check turns a null from the module into a NullPointerException.
 */
package co.cytero.di.modules.app;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.auth.AnonymousUserIdProvider;
import co.cytero.core.data.auth.SessionManager;

import com.pelrotec.common.ads.AdsPrivacyService;
import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AuthModule_ProvideUserIdProviderFactory implements Factory<UserIdProvider> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AdsPrivacyService> adsPrivacyServiceProvider;

  /**
   * A Provider of AnonymousUserIdProvider, a separate type from the UserIdProvider this factory
   * builds.
   */
  private final Provider<AnonymousUserIdProvider> anonymousUserIdProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  public AuthModule_ProvideUserIdProviderFactory(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AdsPrivacyService> adsPrivacyServiceProvider,
      Provider<AnonymousUserIdProvider> anonymousUserIdProvider,
      Provider<SchedulersSet> schedulersProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.adsPrivacyServiceProvider = adsPrivacyServiceProvider;
    this.anonymousUserIdProvider = anonymousUserIdProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public UserIdProvider get() {
    // Providers are called in the same order the module method takes its parameters.
    return provideUserIdProvider(
        sessionManagerProvider.get(),
        adsPrivacyServiceProvider.get(),
        anonymousUserIdProvider.get(),
        schedulersProvider.get());
  }

  /**
   * Static equivalent of the constructor.
   */
  public static AuthModule_ProvideUserIdProviderFactory create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AdsPrivacyService> adsPrivacyServiceProvider,
      Provider<AnonymousUserIdProvider> anonymousUserIdProvider,
      Provider<SchedulersSet> schedulersProvider) {
    return new AuthModule_ProvideUserIdProviderFactory(
        sessionManagerProvider,
        adsPrivacyServiceProvider,
        anonymousUserIdProvider,
        schedulersProvider);
  }

  /**
   * Builds the provider directly from already resolved dependencies, bypassing Providers but
   * keeping the null check.
   */
  public static UserIdProvider provideUserIdProvider(
      SessionManager sessionManager,
      AdsPrivacyService adsPrivacyService,
      AnonymousUserIdProvider anonymousUserIdProvider,
      SchedulersSet schedulersSet) {
    return Preconditions.checkNotNullFromProvides(
        AuthModule.provideUserIdProvider(
            sessionManager,
            adsPrivacyService,
            anonymousUserIdProvider,
            schedulersSet));
  }
}
