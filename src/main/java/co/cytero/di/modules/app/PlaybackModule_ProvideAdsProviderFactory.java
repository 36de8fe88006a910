/*
 * Produces an AdsProvider from four dependencies by calling PlaybackModule.provideAdsProvider: a
 * ConsumerProvider, an AdsUrlBuilderFactory, a UserIdProvider and a UrlPlaceholdersProcessor. The
 * constructor or create stores the four providers, and get resolves each once per call and routes
 * them through the static provideAdsProvider, which turns a null module result into a
 * NullPointerException. The same UserIdProvider and UrlPlaceholdersProcessor types also feed the
 * play URL factory in this package, so changing how they are bound affects both.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.ConsumerProvider;
import co.cytero.core.data.playback.ads.AdsProvider;
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory;

import com.pelrotec.common.ads.UserIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PlaybackModule_ProvideAdsProviderFactory implements
        Factory<AdsProvider> {
    // Supplies the ConsumerProvider dependency; the field name drops the Provider suffix the other
    // fields use, but it is still a javax.inject.Provider.
    private final Provider<ConsumerProvider> consumerProvider;

    private final Provider<AdsUrlBuilderFactory> adsUrlBuilderFactoryProvider;

    private final Provider<UserIdProvider> userIdProvider;

    private final Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider;

    public PlaybackModule_ProvideAdsProviderFactory(
            Provider<ConsumerProvider> consumerProvider,
            Provider<AdsUrlBuilderFactory> adsUrlBuilderFactoryProvider,
            Provider<UserIdProvider> userIdProvider,
            Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
        this.consumerProvider = consumerProvider;
        this.adsUrlBuilderFactoryProvider = adsUrlBuilderFactoryProvider;
        this.userIdProvider = userIdProvider;
        this.urlPlaceholdersProcessorProvider = urlPlaceholdersProcessorProvider;
    }

    @Override
    public AdsProvider get() {
        // All four provider lookups happen on every call, in this order, before the module method
        // is invoked once.
        return provideAdsProvider(
                consumerProvider.get(),
                adsUrlBuilderFactoryProvider.get(),
                userIdProvider.get(),
                urlPlaceholdersProcessorProvider.get());
    }

    public static PlaybackModule_ProvideAdsProviderFactory create(
            Provider<ConsumerProvider> consumerProvider,
            Provider<AdsUrlBuilderFactory> adsUrlBuilderFactoryProvider,
            Provider<UserIdProvider> userIdProvider,
            Provider<UrlPlaceholdersProcessor> urlPlaceholdersProcessorProvider) {
        return new PlaybackModule_ProvideAdsProviderFactory(
                consumerProvider,
                adsUrlBuilderFactoryProvider,
                userIdProvider,
                urlPlaceholdersProcessorProvider);
    }

    // Lets wiring code pass already-resolved instances directly while keeping the null check on
    // the result.
    public static AdsProvider provideAdsProvider(
            ConsumerProvider consumerProvider,
            AdsUrlBuilderFactory adsUrlBuilderFactory,
            UserIdProvider userIdProvider,
            UrlPlaceholdersProcessor urlPlaceholdersProcessor) {
        return Preconditions.checkNotNullFromProvides(
                PlaybackModule.provideAdsProvider(
                consumerProvider,
                adsUrlBuilderFactory,
                userIdProvider,
                urlPlaceholdersProcessor));
    }
}
