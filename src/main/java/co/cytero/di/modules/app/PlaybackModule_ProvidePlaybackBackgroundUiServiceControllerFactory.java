/*
 * Provides the PlaybackBackgroundUiServiceController by passing a BackgroundServiceStarter, a
 * PlaybackBackgroundSettingsProvider, a LocalPlaybackController, a GlobalDisposable and a
 * SchedulersSet to PlaybackModule.providePlaybackBackgroundUiServiceController. The five providers
 * are stored at construction and resolved only inside get, one call each in parameter order,
 * before the static method invokes the module and rejects a null result. No resolved value is kept
 * between calls, so every get repeats all five lookups and the module call.
 */
package co.cytero.di.modules.app;

import co.cytero.common.schedulers.SchedulersSet;
import co.cytero.core.data.playback.LocalPlaybackController;
import co.cytero.core.data.playback.PlaybackBackgroundSettingsProvider;
import co.cytero.core.data.playback.PlaybackBackgroundUiServiceController;
import co.cytero.core.platform.BackgroundServiceStarter;
import co.cytero.extenstions.rx2.GlobalDisposable;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class PlaybackModule_ProvidePlaybackBackgroundUiServiceControllerFactory implements Factory<PlaybackBackgroundUiServiceController> {
    private final Provider<BackgroundServiceStarter> backgroundServiceStarterProvider;

    /**
     * Holds the settings dependency; it shares its name with a parameter of the static provide
     * method, but here it is a provider rather than an instance.
     */
    private final Provider<PlaybackBackgroundSettingsProvider> backgroundSettingsProvider;

    private final Provider<LocalPlaybackController> localPlaybackControllerProvider;

    private final Provider<GlobalDisposable> disposableProvider;

    /**
     * SchedulersSet is also an input to the video player and queue controller factories, so
     * whatever binding backs it reaches all three.
     */
    private final Provider<SchedulersSet> schedulersSetProvider;

    public PlaybackModule_ProvidePlaybackBackgroundUiServiceControllerFactory(Provider<BackgroundServiceStarter> backgroundServiceStarterProvider, Provider<PlaybackBackgroundSettingsProvider> backgroundSettingsProvider, Provider<LocalPlaybackController> localPlaybackControllerProvider, Provider<GlobalDisposable> disposableProvider, Provider<SchedulersSet> schedulersSetProvider) {
        this.backgroundServiceStarterProvider = backgroundServiceStarterProvider;
        this.backgroundSettingsProvider = backgroundSettingsProvider;
        this.localPlaybackControllerProvider = localPlaybackControllerProvider;
        this.disposableProvider = disposableProvider;
        this.schedulersSetProvider = schedulersSetProvider;
    }

    @Override
    public PlaybackBackgroundUiServiceController get() {
        // Each of the five providers is asked once per call, left to right; if one throws, the
        // later providers are not consulted and the module method is not called.
        return providePlaybackBackgroundUiServiceController(backgroundServiceStarterProvider.get(), backgroundSettingsProvider.get(), localPlaybackControllerProvider.get(), disposableProvider.get(), schedulersSetProvider.get());
    }

    public static PlaybackModule_ProvidePlaybackBackgroundUiServiceControllerFactory create(Provider<BackgroundServiceStarter> backgroundServiceStarterProvider, Provider<PlaybackBackgroundSettingsProvider> backgroundSettingsProvider, Provider<LocalPlaybackController> localPlaybackControllerProvider, Provider<GlobalDisposable> disposableProvider, Provider<SchedulersSet> schedulersSetProvider) {
        return new PlaybackModule_ProvidePlaybackBackgroundUiServiceControllerFactory(backgroundServiceStarterProvider, backgroundSettingsProvider, localPlaybackControllerProvider, disposableProvider, schedulersSetProvider);
    }

    public static PlaybackBackgroundUiServiceController providePlaybackBackgroundUiServiceController(BackgroundServiceStarter backgroundServiceStarter, PlaybackBackgroundSettingsProvider backgroundSettingsProvider, LocalPlaybackController localPlaybackController, GlobalDisposable disposable, SchedulersSet schedulersSet) {
        // Throws NullPointerException if the module method returns null, so callers of get never
        // receive null.
        return Preconditions.checkNotNullFromProvides(PlaybackModule.providePlaybackBackgroundUiServiceController(backgroundServiceStarter, backgroundSettingsProvider, localPlaybackController, disposable, schedulersSet));
    }
}
