/*
 * Fills five fields of an already-constructed ChannelRowsFragment from Dagger Provider objects,
 * which are stored by the constructor or by create. Nothing is fetched from them until
 * injectMembers runs. It then calls get() on each provider once, in field order, and hands each
 * result to a static setter that writes the fragment's field directly. The static setters can also
 * be called on their own to set a single field.
 */
package co.cytero.tvapp.ui.fragments;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelRowsFragment_MembersInjector implements MembersInjector<ChannelRowsFragment> {
  /**
   * Providers are kept rather than instances, so every injectMembers call asks each one again.
   * Whether two fragments end up sharing an object depends on how that provider was bound.
   */
  private final Provider<ICacheRepository> mCacheRepositoryProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<WatchLaterSource> watchLaterSourceProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  public ChannelRowsFragment_MembersInjector(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    this.mCacheRepositoryProvider = mCacheRepositoryProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.watchLaterSourceProvider = watchLaterSourceProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
  }

  /**
   * Takes the same parameters as the constructor, in the same order. The five Provider type
   * arguments all differ, so passing them in a different order fails to compile.
   */
  public static MembersInjector<ChannelRowsFragment> create(
      Provider<ICacheRepository> mCacheRepositoryProvider,
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    return new ChannelRowsFragment_MembersInjector(mCacheRepositoryProvider, mDataRepositoryProvider, menuRouterProvider, watchLaterSourceProvider, historyProgressRepositoryProvider);
  }

  /**
   * Until this runs, the fragment's five fields keep their default null. If one get() throws,
   * fields set earlier stay set and later ones stay null. A null instance throws
   * NullPointerException at the first assignment.
   */
  @Override
  public void injectMembers(ChannelRowsFragment instance) {
    injectMCacheRepository(instance, mCacheRepositoryProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectWatchLaterSource(instance, watchLaterSourceProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
  }

  /**
   * Assigns the argument as is, with no null check, so passing null leaves the field null.
   */
  public static void injectMCacheRepository(ChannelRowsFragment instance,
      ICacheRepository mCacheRepository) {
    instance.mCacheRepository = mCacheRepository;
  }

  public static void injectMDataRepository(ChannelRowsFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectMenuRouter(ChannelRowsFragment instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectWatchLaterSource(ChannelRowsFragment instance,
      WatchLaterSource watchLaterSource) {
    instance.watchLaterSource = watchLaterSource;
  }

  public static void injectHistoryProgressRepository(ChannelRowsFragment instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }
}
