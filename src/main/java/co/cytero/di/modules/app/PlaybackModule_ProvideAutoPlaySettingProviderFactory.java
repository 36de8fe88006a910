/*
 * Supplies an AutoPlaySettingProvider from the argument-free
 * PlaybackModule.provideAutoPlaySettingProvider and null-checks the result; because the factory
 * has no fields, one shared instance serves every caller.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.playback.AutoPlaySettingProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class PlaybackModule_ProvideAutoPlaySettingProviderFactory
        implements Factory<AutoPlaySettingProvider> {
    @Override
    public AutoPlaySettingProvider get() {
        return provideAutoPlaySettingProvider();
    }

    // Returns the holder's single instance rather than allocating a new factory.
    public static PlaybackModule_ProvideAutoPlaySettingProviderFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static AutoPlaySettingProvider provideAutoPlaySettingProvider() {
        return Preconditions.checkNotNullFromProvides(
                PlaybackModule.provideAutoPlaySettingProvider());
    }

    // The JVM initializes this nested class once, on first access from create and in a thread-safe
    // way, which makes the shared instance lazy.
    private static final class InstanceHolder {
        private static final PlaybackModule_ProvideAutoPlaySettingProviderFactory INSTANCE =
                new PlaybackModule_ProvideAutoPlaySettingProviderFactory();
    }
}
