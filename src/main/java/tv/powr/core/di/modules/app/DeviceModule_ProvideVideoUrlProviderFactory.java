/*
 * Dagger factory that supplies a VideoUrlProvider. It pulls a play-URL API service, a user id
 * provider, a URL placeholder processor and an Android Context from their providers and passes
 * them to DeviceModule.provideVideoUrlProvider. The instance form holds the four providers for
 * get, while the static methods let callers build the factory or the value directly.
 */
package tv.powr.core.di.modules.app;

import android.content.Context;

import co.cytero.core.data.network.service.PlayUrlApiService;
import co.cytero.core.data.video.VideoUrlProvider;

import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;

public final class DeviceModule_ProvideVideoUrlProviderFactory implements Factory<VideoUrlProvider> {
  private final Provider<PlayUrlApiService> playUrlApiServiceProvider;

  private final Provider<UserIdProvider> userIdProvider;

  private final Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider;

  private final Provider<Context> contextProvider;

  public DeviceModule_ProvideVideoUrlProviderFactory(
      Provider<PlayUrlApiService> playUrlApiServiceProvider,
      Provider<UserIdProvider> userIdProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider,
      Provider<Context> contextProvider) {
    this.playUrlApiServiceProvider = playUrlApiServiceProvider;
    this.userIdProvider = userIdProvider;
    this.urlPlaceholdersProcessorProvider = urlPlaceholdersProcessorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoUrlProvider get() {
    // Each call fetches all four dependencies anew and calls the module method again, so this
    // class keeps no cached result of its own.
    return provideVideoUrlProvider(playUrlApiServiceProvider.get(), userIdProvider.get(), urlPlaceholdersProcessorProvider.get(), contextProvider.get());
  }

  public static DeviceModule_ProvideVideoUrlProviderFactory create(
      Provider<PlayUrlApiService> playUrlApiServiceProvider,
      Provider<UserIdProvider> userIdProvider,
      Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider,
      Provider<Context> contextProvider) {
    // Does the same as the constructor, as a static entry point for code that wires the graph.
    return new DeviceModule_ProvideVideoUrlProviderFactory(playUrlApiServiceProvider, userIdProvider, urlPlaceholdersProcessorProvider, contextProvider);
  }

  public static VideoUrlProvider provideVideoUrlProvider(PlayUrlApiService playUrlApiService,
      UserIdProvider userIdProvider, UrlPlaceholdersProcessor urlPlaceholdersProcessor,
      Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null VideoUrlProvider is never handed out.
    return Preconditions.checkNotNullFromProvides(DeviceModule.provideVideoUrlProvider(playUrlApiService, userIdProvider, urlPlaceholdersProcessor, context));
  }
}
