/*
 * Supplies the ApplicationInitializer. Five Providers are stored at construction. Each get()
 * resolves them in order (remote config, auth service, data repository, consumer provider,
 * subscription repository) and forwards them to AppModule.provideApplicationInitializer. Nothing
 * is cached, so repeated get() calls run the module method each time, and a null result is turned
 * into a NullPointerException.
 */
package co.cytero.di.modules.app;

import co.cytero.common.data.IDataRepository;
import co.cytero.common.data.subscription.ISubscriptionRepository;
import co.cytero.core.data.ApplicationInitializer;
import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.auth.AuthService;
import co.cytero.videoapp.remote.config.IRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideApplicationInitializerFactory implements Factory<ApplicationInitializer> {
  private final Provider<IRemoteConfig> remoteConfigProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<IDataRepository> dataRepositoryProvider;

  /**
   * A Provider of the ConsumerProvider type, so get() on it returns a ConsumerProvider.
   */
  private final Provider<ConsumerProvider> consumerProvider;

  private final Provider<ISubscriptionRepository> subscriptionRepositoryProvider;

  /**
   * Only stores the providers; no dependency is resolved until get().
   */
  public AppModule_ProvideApplicationInitializerFactory(
      Provider<IRemoteConfig> remoteConfigProvider,
      Provider<AuthService> authServiceProvider,
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<ConsumerProvider> consumerProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.authServiceProvider = authServiceProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.consumerProvider = consumerProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
  }

  @Override
  public ApplicationInitializer get() {
    // Dependencies are resolved at call time, so a failure inside any provider surfaces from this
    // get() call.
    return provideApplicationInitializer(
        remoteConfigProvider.get(),
        authServiceProvider.get(),
        dataRepositoryProvider.get(),
        consumerProvider.get(),
        subscriptionRepositoryProvider.get());
  }

  /**
   * Static form of the constructor, with parameters in the same order.
   */
  public static AppModule_ProvideApplicationInitializerFactory create(
      Provider<IRemoteConfig> remoteConfigProvider,
      Provider<AuthService> authServiceProvider,
      Provider<IDataRepository> dataRepositoryProvider,
      Provider<ConsumerProvider> consumerProvider,
      Provider<ISubscriptionRepository> subscriptionRepositoryProvider) {
    return new AppModule_ProvideApplicationInitializerFactory(
        remoteConfigProvider,
        authServiceProvider,
        dataRepositoryProvider,
        consumerProvider,
        subscriptionRepositoryProvider);
  }

  /**
   * Same path as get() for callers that already hold the five resolved objects.
   */
  public static ApplicationInitializer provideApplicationInitializer(
      IRemoteConfig remoteConfig,
      AuthService authService,
      IDataRepository dataRepository,
      ConsumerProvider consumerProvider,
      ISubscriptionRepository subscriptionRepository) {
    return Preconditions.checkNotNullFromProvides(
        AppModule.provideApplicationInitializer(
            remoteConfig,
            authService,
            dataRepository,
            consumerProvider,
            subscriptionRepository));
  }
}
