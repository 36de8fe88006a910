/*
 * Supplies ContinueWatchingSource: each get() resolves a ContinueWatchingApiService,
 * SessionTypeSource, IHistoryProgressRepository and SchedulersSet, then forwards them to
 * ContinueWatchingModule.provideContinueWatchingSource. The service dependency is itself requested
 * through a Provider, so building the source also resolves whatever is bound to supply that
 * service. Nothing is cached, and a null result is rejected.
 */
package co.cytero.di.modules.app;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.continuewatching.ContinueWatchingApiService;
import co.cytero.core.data.continuewatching.ContinueWatchingSource;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContinueWatchingModule_ProvideContinueWatchingSourceFactory implements Factory<ContinueWatchingSource> {
  /**
   * Resolved on every get(), so which service instance is passed in depends on how this Provider
   * is bound.
   */
  private final Provider<ContinueWatchingApiService> serviceProvider;

  private final Provider<SessionTypeSource> sessionTypeSourceProvider;

  private final Provider<IHistoryProgressRepository> historyRepositoryProvider;

  private final Provider<SchedulersSet> schedulersProvider;

  /**
   * Stores the providers without resolving them.
   */
  public ContinueWatchingModule_ProvideContinueWatchingSourceFactory(
      Provider<ContinueWatchingApiService> serviceProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<IHistoryProgressRepository> historyRepositoryProvider,
      Provider<SchedulersSet> schedulersProvider) {
    this.serviceProvider = serviceProvider;
    this.sessionTypeSourceProvider = sessionTypeSourceProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ContinueWatchingSource get() {
    // Resolution order follows the module method's parameters; an exception from any provider
    // stops the build.
    return provideContinueWatchingSource(
        serviceProvider.get(),
        sessionTypeSourceProvider.get(),
        historyRepositoryProvider.get(),
        schedulersProvider.get());
  }

  public static ContinueWatchingModule_ProvideContinueWatchingSourceFactory create(
      Provider<ContinueWatchingApiService> serviceProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<IHistoryProgressRepository> historyRepositoryProvider,
      Provider<SchedulersSet> schedulersProvider) {
    // Static equivalent of the constructor.
    return new ContinueWatchingModule_ProvideContinueWatchingSourceFactory(
        serviceProvider, sessionTypeSourceProvider, historyRepositoryProvider, schedulersProvider);
  }

  /**
   * Builds the source from already resolved dependencies with the same not-null check as get().
   */
  public static ContinueWatchingSource provideContinueWatchingSource(
      ContinueWatchingApiService service,
      SessionTypeSource sessionTypeSource,
      IHistoryProgressRepository historyRepository,
      SchedulersSet schedulersSet) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(
        ContinueWatchingModule.provideContinueWatchingSource(
            service,
            sessionTypeSource,
            historyRepository,
            schedulersSet));
  }
}
