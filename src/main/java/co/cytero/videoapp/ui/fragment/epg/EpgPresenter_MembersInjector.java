/*
 * Fills the four @Inject fields of EpgPresenter. One provider is held per field; injectMembers
 * asks each provider for a value and assigns it straight to the field, which is why those fields
 * are not private. The static inject methods set a single field without building an injector.
 */
package co.cytero.videoapp.ui.fragment.epg;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.data.auth.SessionTypeSource;
import co.cytero.core.data.epg.PlayUrlProvider;
import co.cytero.core.data.playback.LocalPlaybackController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpgPresenter_MembersInjector implements MembersInjector<EpgPresenter> {
  private final Provider<PlayUrlProvider> playUrlProvider;

  private final Provider<SessionTypeSource> sessionTypeSourceProvider;

  private final Provider<LocalPlaybackController> localPlaybackControllerProvider;

  private final Provider<IDataRepository> mDataRepositoryProvider;

  public EpgPresenter_MembersInjector(
      Provider<PlayUrlProvider> playUrlProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<LocalPlaybackController> localPlaybackControllerProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    this.playUrlProvider = playUrlProvider;
    this.sessionTypeSourceProvider = sessionTypeSourceProvider;
    this.localPlaybackControllerProvider = localPlaybackControllerProvider;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
  }

  /**
   * Equivalent to the constructor; the providers are stored, not called, until injectMembers runs.
   */
  public static MembersInjector<EpgPresenter> create(
      Provider<PlayUrlProvider> playUrlProvider,
      Provider<SessionTypeSource> sessionTypeSourceProvider,
      Provider<LocalPlaybackController> localPlaybackControllerProvider,
      Provider<IDataRepository> mDataRepositoryProvider) {
    return new EpgPresenter_MembersInjector(
        playUrlProvider,
        sessionTypeSourceProvider,
        localPlaybackControllerProvider,
        mDataRepositoryProvider);
  }

  @Override
  public void injectMembers(EpgPresenter instance) {
    // Each call to injectMembers asks every provider again, so whether a presenter gets a shared
    // or new instance depends on the provider.
    injectPlayUrlProvider(instance, playUrlProvider.get());
    injectSessionTypeSource(instance, sessionTypeSourceProvider.get());
    injectLocalPlaybackController(instance, localPlaybackControllerProvider.get());
    injectMDataRepository(instance, mDataRepositoryProvider.get());
  }

  public static void injectPlayUrlProvider(
      EpgPresenter instance, PlayUrlProvider playUrlProvider) {
    instance.playUrlProvider = playUrlProvider;
  }

  public static void injectSessionTypeSource(
      EpgPresenter instance, SessionTypeSource sessionTypeSource) {
    instance.sessionTypeSource = sessionTypeSource;
  }

  public static void injectLocalPlaybackController(
      EpgPresenter instance, LocalPlaybackController localPlaybackController) {
    instance.localPlaybackController = localPlaybackController;
  }

  public static void injectMDataRepository(
      EpgPresenter instance, IDataRepository mDataRepository) {
    instance.mDataRepository = mDataRepository;
  }
}
