/*
 * Builds an AdsController from a PlaybackQueueController, an AdEventSource and a GlobalDisposable
 * by delegating to PlaybackModule.provideAdsController. The three providers are stored at
 * construction, and get resolves them left to right and passes the results through the static
 * provideAdsController, which throws if the module returns null. Nothing is cached here, so two
 * get calls mean two lookups on every provider and two module calls.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.playback.PlaybackQueueController;
import co.cytero.core.data.playback.ads.AdsController;
import co.cytero.core.data.playback.ads.events.AdEventSource;
import co.cytero.extenstions.rx2.GlobalDisposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PlaybackModule_ProvideAdsControllerFactory implements
        Factory<AdsController> {
    private final Provider<PlaybackQueueController> queueControllerProvider;

    private final Provider<AdEventSource> adEventSourceProvider;

    private final Provider<GlobalDisposable> globalDisposableProvider;

    public PlaybackModule_ProvideAdsControllerFactory(
            Provider<PlaybackQueueController> queueControllerProvider,
            Provider<AdEventSource> adEventSourceProvider,
            Provider<GlobalDisposable> globalDisposableProvider) {
        this.queueControllerProvider = queueControllerProvider;
        this.adEventSourceProvider = adEventSourceProvider;
        this.globalDisposableProvider = globalDisposableProvider;
    }

    @Override
    public AdsController get() {
        return provideAdsController(
                queueControllerProvider.get(),
                adEventSourceProvider.get(),
                globalDisposableProvider.get());
    }

    // Static entry point equivalent to the constructor, so wiring code can obtain the factory
    // without calling new.
    public static PlaybackModule_ProvideAdsControllerFactory create(
            Provider<PlaybackQueueController> queueControllerProvider,
            Provider<AdEventSource> adEventSourceProvider,
            Provider<GlobalDisposable> globalDisposableProvider) {
        return new PlaybackModule_ProvideAdsControllerFactory(
                queueControllerProvider, adEventSourceProvider, globalDisposableProvider);
    }

    // Can be called directly with already-resolved arguments, skipping the providers entirely,
    // while the null check on the module's result still applies.
    public static AdsController provideAdsController(
            PlaybackQueueController queueController,
            AdEventSource adEventSource,
            GlobalDisposable globalDisposable) {
        return Preconditions.checkNotNullFromProvides(
                PlaybackModule.provideAdsController(
                queueController, adEventSource, globalDisposable));
    }
}
