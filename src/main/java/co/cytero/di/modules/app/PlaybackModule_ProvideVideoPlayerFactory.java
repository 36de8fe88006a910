/*
 * Assembles the LocalVideoPlayer through PlaybackModule.provideVideoPlayer from a Context, a
 * CaptionsTrackSelector, an AdsLoaderWrapper, a BindableAdViewProviderWrapper and a SchedulersSet.
 * The five providers kept from construction are resolved in get and passed through the static
 * provideVideoPlayer, which rejects a null player. The AdsLoaderWrapper input is the type built by
 * the ads loader factory in this package, so the ad-loading chain feeds the player. No player is
 * cached here, and each get asks the module for one.
 */
package co.cytero.di.modules.app;

import android.content.Context;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.playback.ads.AdsLoaderWrapper;
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper;
import co.cytero.core.data.playback.closedcaptions.CaptionsTrackSelector;
import co.cytero.core.data.playback.player.LocalVideoPlayer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PlaybackModule_ProvideVideoPlayerFactory implements
        Factory<LocalVideoPlayer> {
    private final Provider<Context> contextProvider;

    private final Provider<CaptionsTrackSelector> trackSelectorProvider;

    // Resolved on each get, so whether the player shares one AdsLoaderWrapper with other users
    // depends on how this provider is bound.
    private final Provider<AdsLoaderWrapper> adsLoaderProvider;

    // Called adViewProvider here but bindableAdViewProvider in the static method; both refer to
    // the same BindableAdViewProviderWrapper argument.
    private final Provider<BindableAdViewProviderWrapper> adViewProvider;

    private final Provider<SchedulersSet> schedulersProvider;

    public PlaybackModule_ProvideVideoPlayerFactory(
            Provider<Context> contextProvider,
            Provider<CaptionsTrackSelector> trackSelectorProvider,
            Provider<AdsLoaderWrapper> adsLoaderProvider,
            Provider<BindableAdViewProviderWrapper> adViewProvider,
            Provider<SchedulersSet> schedulersProvider) {
        this.contextProvider = contextProvider;
        this.trackSelectorProvider = trackSelectorProvider;
        this.adsLoaderProvider = adsLoaderProvider;
        this.adViewProvider = adViewProvider;
        this.schedulersProvider = schedulersProvider;
    }

    @Override
    public LocalVideoPlayer get() {
        // Arguments are evaluated left to right, so the Context is resolved first and the
        // SchedulersSet last.
        return provideVideoPlayer(
                contextProvider.get(),
                trackSelectorProvider.get(),
                adsLoaderProvider.get(),
                adViewProvider.get(),
                schedulersProvider.get());
    }

    public static PlaybackModule_ProvideVideoPlayerFactory create(
            Provider<Context> contextProvider,
            Provider<CaptionsTrackSelector> trackSelectorProvider,
            Provider<AdsLoaderWrapper> adsLoaderProvider,
            Provider<BindableAdViewProviderWrapper> adViewProvider,
            Provider<SchedulersSet> schedulersProvider) {
        return new PlaybackModule_ProvideVideoPlayerFactory(
                contextProvider,
                trackSelectorProvider,
                adsLoaderProvider,
                adViewProvider,
                schedulersProvider);
    }

    public static LocalVideoPlayer provideVideoPlayer(
            Context context,
            CaptionsTrackSelector trackSelector,
            AdsLoaderWrapper adsLoader,
            BindableAdViewProviderWrapper bindableAdViewProvider,
            SchedulersSet schedulers) {
        return Preconditions.checkNotNullFromProvides(
                PlaybackModule.provideVideoPlayer(
                context,
                trackSelector,
                adsLoader,
                bindableAdViewProvider,
                schedulers));
    }
}
