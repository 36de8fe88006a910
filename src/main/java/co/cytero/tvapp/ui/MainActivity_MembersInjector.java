/*
 * Assigns MainActivity's five injected fields from Dagger providers. create builds the injector,
 * and injectMembers fetches one value from each provider at injection time and writes it through a
 * matching static setter. The setters can also be called one at a time, and they sit in the same
 * package because menuRouter and historyProgressRepository have package access.
 */
package co.cytero.tvapp.ui;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.tvapp.domain.bundle.BundleTvDelegate;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<BundleTvDelegate> bundleTvDelegateProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  /**
   * Only stores the providers; no value is fetched until injectMembers runs, so each injection
   * gets whatever each provider returns then.
   */
  public MainActivity_MembersInjector(Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleTvDelegate> bundleTvDelegateProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.bundleTvDelegateProvider = bundleTvDelegateProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<BundleTvDelegate> bundleTvDelegateProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    return new MainActivity_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider,
        bundleTvDelegateProvider, menuRouterProvider, historyProgressRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider's get is called exactly once per injection, in this order: cache, data, bundle
    // delegate, menu router, history progress.
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectBundleTvDelegate(instance, bundleTvDelegateProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
  }

  /**
   * Each setter writes the field directly and overwrites any earlier value.
   */
  public static void injectMCacheRepository(MainActivity instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(MainActivity instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectBundleTvDelegate(MainActivity instance,
      BundleTvDelegate bundleTvDelegate) {
    instance.bundleTvDelegate = bundleTvDelegate;
  }

  public static void injectMenuRouter(MainActivity instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectHistoryProgressRepository(MainActivity instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }
}
