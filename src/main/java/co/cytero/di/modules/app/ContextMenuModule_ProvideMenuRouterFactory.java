/*
 * Supplies MenuRouter instances from eight dependencies. The constructor stores eight Providers,
 * and each get() resolves them in declaration order and forwards them to
 * ContextMenuModule.provideMenuRouter. No instance is kept, so each get() reflects a fresh call to
 * the module method. A null result raises NullPointerException rather than being injected.
 */
package co.cytero.di.modules.app;

import co.cytero.core.data.PermissionsProvider;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.platform.StringResources;
import co.cytero.core.data.video.ShareUrlProvider;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.extenstions.rx2.GlobalDisposable;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;
import co.cytero.videoapp.util.ApplicationSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextMenuModule_ProvideMenuRouterFactory implements Factory<MenuRouter> {
  private final Provider<GlobalDisposable> globalDisposableProvider;

  /**
   * Resolved to a ShareUrlProvider only when get() runs.
   */
  private final Provider<ShareUrlProvider> shareUrlProvider;

  private final Provider<StringResources> stringResourcesProvider;

  private final Provider<WatchLaterSource> watchLaterSourceProvider;

  /**
   * Field names differ from their types here: sessionSourceProvider supplies a SessionTypeSource,
   * and historyProgressProvider supplies an IHistoryProgressRepository. The types decide what is
   * wired.
   */
  private final Provider<SessionTypeSource> sessionSourceProvider;

  private final Provider<PermissionsProvider> permissionsProvider;

  private final Provider<ApplicationSettings> applicationSettingsProvider;

  private final Provider<IHistoryProgressRepository> historyProgressProvider;

  /**
   * Just records the eight providers; a null provider is not detected until get() calls it.
   */
  public ContextMenuModule_ProvideMenuRouterFactory(
      Provider<GlobalDisposable> globalDisposableProvider,
      Provider<ShareUrlProvider> shareUrlProvider,
      Provider<StringResources> stringResourcesProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<PermissionsProvider> permissionsProvider,
      Provider<ApplicationSettings> applicationSettingsProvider,
      Provider<IHistoryProgressRepository> historyProgressProvider) {
    this.globalDisposableProvider = globalDisposableProvider;
    this.shareUrlProvider = shareUrlProvider;
    this.stringResourcesProvider = stringResourcesProvider;
    this.watchLaterSourceProvider = watchLaterSourceProvider;
    this.sessionSourceProvider = sessionSourceProvider;
    this.permissionsProvider = permissionsProvider;
    this.applicationSettingsProvider = applicationSettingsProvider;
    this.historyProgressProvider = historyProgressProvider;
  }

  @Override
  public MenuRouter get() {
    // Every provider's get() runs on each call, so an exception from any of them propagates out of
    // this method and no MenuRouter is built.
    return provideMenuRouter(
        globalDisposableProvider.get(),
        shareUrlProvider.get(),
        stringResourcesProvider.get(),
        watchLaterSourceProvider.get(),
        sessionSourceProvider.get(),
        permissionsProvider.get(),
        applicationSettingsProvider.get(),
        historyProgressProvider.get());
  }

  /**
   * Static equivalent of the constructor, with parameters in the same order.
   */
  public static ContextMenuModule_ProvideMenuRouterFactory create(
      Provider<GlobalDisposable> globalDisposableProvider,
      Provider<ShareUrlProvider> shareUrlProvider,
      Provider<StringResources> stringResourcesProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<PermissionsProvider> permissionsProvider,
      Provider<ApplicationSettings> applicationSettingsProvider,
      Provider<IHistoryProgressRepository> historyProgressProvider) {
    return new ContextMenuModule_ProvideMenuRouterFactory(
        globalDisposableProvider,
        shareUrlProvider,
        stringResourcesProvider,
        watchLaterSourceProvider,
        sessionSourceProvider,
        permissionsProvider,
        applicationSettingsProvider,
        historyProgressProvider);
  }

  /**
   * Lets callers with already resolved dependencies build a MenuRouter directly, subject to the
   * same null check.
   */
  public static MenuRouter provideMenuRouter(
      GlobalDisposable globalDisposable,
      ShareUrlProvider shareUrlProvider,
      StringResources stringResources,
      WatchLaterSource watchLaterSource,
      SessionTypeSource sessionSource,
      PermissionsProvider permissionsProvider,
      ApplicationSettings applicationSettings,
      IHistoryProgressRepository historyProgressRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(
        ContextMenuModule.provideMenuRouter(
            globalDisposable,
            shareUrlProvider,
            stringResources,
            watchLaterSource,
            sessionSource,
            permissionsProvider,
            applicationSettings,
            historyProgressRepository));
  }
}
