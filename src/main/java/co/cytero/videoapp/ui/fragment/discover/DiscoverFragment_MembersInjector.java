/*
 * Injects six dependencies into a DiscoverFragment by plain field assignment, each taken from its
 * own Provider. The constructor or the static create method stores the providers, and nothing is
 * fetched until injectMembers runs. injectMembers then calls get() once per provider and passes
 * each value to a matching static setter, always in the same fixed order. The setters are public
 * and static, so one field can also be set alone without building an injector.
 */
package co.cytero.videoapp.ui.fragment.discover;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.watchlater.WatchLaterSource;
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository;
import co.cytero.videoapp.ui.viewmodel.contextmenu.MenuRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {
  /**
   * These providers are held for the injector's lifetime and read only inside injectMembers, so
   * each injection asks them again; whether that yields a new object or a shared one depends on
   * how the provider was bound.
   */
  private final Provider<IDataRepository> mDataRepositoryProvider;

  private final Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider;

  private final Provider<MenuRouter> menuRouterProvider;

  private final Provider<WatchLaterSource> watchLaterSourceProvider;

  private final Provider<SessionTypeSource> sessionSourceProvider;

  private final Provider<IHistoryProgressRepository> historyProgressRepositoryProvider;

  /**
   * Only stores the six provider references; none is checked for null or called here.
   */
  public DiscoverFragment_MembersInjector(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    this.discoverViewModelFactoryProvider = discoverViewModelFactoryProvider;
    this.menuRouterProvider = menuRouterProvider;
    this.watchLaterSourceProvider = watchLaterSourceProvider;
    this.sessionSourceProvider = sessionSourceProvider;
    this.historyProgressRepositoryProvider = historyProgressRepositoryProvider;
  }

  /**
   * Static factory that is equivalent to calling the constructor with the same six providers in
   * the same order.
   */
  public static MembersInjector<DiscoverFragment> create(
      Provider<IDataRepository> mDataRepositoryProvider,
      Provider<DiscoverViewModelFactory> discoverViewModelFactoryProvider,
      Provider<MenuRouter> menuRouterProvider,
      Provider<WatchLaterSource> watchLaterSourceProvider,
      Provider<SessionTypeSource> sessionSourceProvider,
      Provider<IHistoryProgressRepository> historyProgressRepositoryProvider) {
    return new DiscoverFragment_MembersInjector(
        mDataRepositoryProvider, discoverViewModelFactoryProvider, menuRouterProvider, watchLaterSourceProvider, sessionSourceProvider, historyProgressRepositoryProvider);
  }

  /**
   * Calls each provider's get() just before assigning that field, so a provider that throws leaves
   * the fields earlier in this sequence already set and the later ones untouched.
   */
  @Override
  public void injectMembers(DiscoverFragment instance) {
    injectMDataRepository(instance, mDataRepositoryProvider.get());
    injectDiscoverViewModelFactory(instance, discoverViewModelFactoryProvider.get());
    injectMenuRouter(instance, menuRouterProvider.get());
    injectWatchLaterSource(instance, watchLaterSourceProvider.get());
    injectSessionSource(instance, sessionSourceProvider.get());
    injectHistoryProgressRepository(instance, historyProgressRepositoryProvider.get());
  }

  /**
   * Writes straight to the fragment's field, which therefore cannot be private; the five setters
   * below follow the same pattern for their own fields.
   */
  public static void injectMDataRepository(DiscoverFragment instance,
      IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }

  public static void injectDiscoverViewModelFactory(DiscoverFragment instance,
      DiscoverViewModelFactory discoverViewModelFactory) {
    instance.discoverViewModelFactory = discoverViewModelFactory;
  }

  public static void injectMenuRouter(DiscoverFragment instance, MenuRouter menuRouter) {
    instance.menuRouter = menuRouter;
  }

  public static void injectWatchLaterSource(DiscoverFragment instance,
      WatchLaterSource watchLaterSource) {
    instance.watchLaterSource = watchLaterSource;
  }

  public static void injectSessionSource(DiscoverFragment instance, SessionTypeSource sessionSource) {
    instance.sessionSource = sessionSource;
  }

  public static void injectHistoryProgressRepository(DiscoverFragment instance,
      IHistoryProgressRepository historyProgressRepository) {
    instance.historyProgressRepository = historyProgressRepository;
  }
}
