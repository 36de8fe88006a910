/*
 * Creates the AdsLoaderWrapper by giving a Context, an AdEventSource and an AdErrorSource to
 * PlaybackModule.provideAdsLoader. The providers captured at construction are read only when get
 * runs, once each per call, and the static provideAdsLoader ensures the module never hands back
 * null. Because no instance is retained here, each get call returns whatever the module method
 * produces for that call.
 */
package co.cytero.di.modules.app;

import android.content.Context;

import co.cytero.core.data.playback.ads.AdsLoaderWrapper;
import co.cytero.core.data.playback.ads.events.AdErrorSource;
import co.cytero.core.data.playback.ads.events.AdEventSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PlaybackModule_ProvideAdsLoaderFactory implements
        Factory<AdsLoaderWrapper> {
    private final Provider<Context> contextProvider;

    private final Provider<AdEventSource> adEventSourceProvider;

    private final Provider<AdErrorSource> adErrorSourceProvider;

    public PlaybackModule_ProvideAdsLoaderFactory(
            Provider<Context> contextProvider,
            Provider<AdEventSource> adEventSourceProvider,
            Provider<AdErrorSource> adErrorSourceProvider) {
        this.contextProvider = contextProvider;
        this.adEventSourceProvider = adEventSourceProvider;
        this.adErrorSourceProvider = adErrorSourceProvider;
    }

    @Override
    public AdsLoaderWrapper get() {
        // Java evaluates these arguments left to right, so the Context provider is asked first,
        // and an exception from any provider aborts the call before the module method runs.
        return provideAdsLoader(
                contextProvider.get(),
                adEventSourceProvider.get(),
                adErrorSourceProvider.get());
    }

    public static PlaybackModule_ProvideAdsLoaderFactory create(
            Provider<Context> contextProvider,
            Provider<AdEventSource> adEventSourceProvider,
            Provider<AdErrorSource> adErrorSourceProvider) {
        return new PlaybackModule_ProvideAdsLoaderFactory(
                contextProvider, adEventSourceProvider, adErrorSourceProvider);
    }

    public static AdsLoaderWrapper provideAdsLoader(
            Context context,
            AdEventSource adEventSource,
            AdErrorSource adErrorSource) {
        return Preconditions.checkNotNullFromProvides(
                PlaybackModule.provideAdsLoader(context, adEventSource, adErrorSource));
    }
}
