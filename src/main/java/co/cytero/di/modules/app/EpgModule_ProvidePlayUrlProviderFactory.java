/*
 * Supplies a PlayUrlProvider by resolving a PlayUrlApiService, a UserIdProvider and a
 * UrlPlaceholdersProcessor from three injected providers and handing them to
 * EpgModule.providePlayUrlProvider. The constructor or create stores the providers, and get pulls
 * one instance from each in argument order before delegating to the static provide method, which
 * rejects a null result. This class keeps no cache of its own, so each get call asks every
 * provider again and obtains a fresh result unless the module method reuses one.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.epg.PlayUrlProvider;
import co.cytero.core.data.network.service.PlayUrlApiService;

import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class EpgModule_ProvidePlayUrlProviderFactory implements
        Factory<PlayUrlProvider> {
    // Providers are held rather than instances, so no dependency is resolved until get is called.
    private final Provider<PlayUrlApiService> playUrlApiServiceProvider;

    private final Provider<UserIdProvider> userIdProvider;

    private final Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider;

    public EpgModule_ProvidePlayUrlProviderFactory(
            Provider<PlayUrlApiService> playUrlApiServiceProvider,
            Provider<UserIdProvider> userIdProvider,
            Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
        this.playUrlApiServiceProvider = playUrlApiServiceProvider;
        this.userIdProvider = userIdProvider;
        this.urlPlaceholdersProcessorProvider = urlPlaceholdersProcessorProvider;
    }

    @Override
    public PlayUrlProvider get() {
        return providePlayUrlProvider(
                playUrlApiServiceProvider.get(),
                userIdProvider.get(),
                urlPlaceholdersProcessorProvider.get());
    }

    public static EpgModule_ProvidePlayUrlProviderFactory create(
            Provider<PlayUrlApiService> playUrlApiServiceProvider,
            Provider<UserIdProvider> userIdProvider,
            Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
        return new EpgModule_ProvidePlayUrlProviderFactory(
                playUrlApiServiceProvider, userIdProvider, urlPlaceholdersProcessorProvider);
    }

    public static PlayUrlProvider providePlayUrlProvider(
            PlayUrlApiService playUrlApiService,
            UserIdProvider userIdProvider,
            UrlPlaceholdersProcessor urlPlaceholdersProcessor) {
        // A null return from the module method throws NullPointerException here instead of
        // reaching the caller.
        return Preconditions.checkNotNullFromProvides(
                EpgModule.providePlayUrlProvider(
                playUrlApiService, userIdProvider, urlPlaceholdersProcessor));
    }
}
