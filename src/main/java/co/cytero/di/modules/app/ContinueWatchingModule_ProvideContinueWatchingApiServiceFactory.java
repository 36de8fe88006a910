/*
 * Supplies ContinueWatchingApiService: each get() resolves a CyteroApi, CommonPipelines and
 * MicrositeProvider and passes them to ContinueWatchingModule.provideContinueWatchingApiService. A
 * null result becomes a NullPointerException.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.MicrositeProvider;
import co.cytero.core.data.continuewatching.ContinueWatchingApiService;
import co.cytero.core.data.network.CommonPipelines;
import co.cytero.videoapp.api.CyteroApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory implements Factory<ContinueWatchingApiService> {
  private final Provider<CyteroApi> apiProvider;

  private final Provider<CommonPipelines> pipelinesProvider;

  /**
   * A Provider of the MicrositeProvider type; its get() returns the MicrositeProvider itself.
   */
  private final Provider<MicrositeProvider> micrositeProvider;

  public ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory(
      Provider<CyteroApi> apiProvider,
      Provider<CommonPipelines> pipelinesProvider,
      Provider<MicrositeProvider> micrositeProvider) {
    this.apiProvider = apiProvider;
    this.pipelinesProvider = pipelinesProvider;
    this.micrositeProvider = micrositeProvider;
  }

  @Override
  public ContinueWatchingApiService get() {
    // No caching here: each call resolves all three providers again and calls the module method
    // again.
    return provideContinueWatchingApiService(
        apiProvider.get(), pipelinesProvider.get(), micrositeProvider.get());
  }

  public static ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory create(
      Provider<CyteroApi> apiProvider,
      Provider<CommonPipelines> pipelinesProvider,
      Provider<MicrositeProvider> micrositeProvider) {
    // Static equivalent of the constructor.
    return new ContinueWatchingModule_ProvideContinueWatchingApiServiceFactory(
        apiProvider, pipelinesProvider, micrositeProvider);
  }

  /**
   * Direct path for callers already holding the three dependencies, with the same null check.
   */
  public static ContinueWatchingApiService provideContinueWatchingApiService(
      CyteroApi api, CommonPipelines pipelines, MicrositeProvider micrositeProvider) {
    return Preconditions.checkNotNullFromProvides(
        ContinueWatchingModule.provideContinueWatchingApiService(
            api, pipelines, micrositeProvider));
  }
}
