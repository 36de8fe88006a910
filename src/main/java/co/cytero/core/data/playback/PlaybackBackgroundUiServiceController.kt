/*
 * Starts or stops a background service as playback state changes. The type has no members; all its
 * work is the subscription set up in init and tied to the given disposable, so constructing it is
 * enough. The service is wanted only while background playback is active, no UI is connected and
 * playback is not idle.
 */
package co.cytero.core.data.playback

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.platform.BackgroundServiceStarter
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors

interface PlaybackBackgroundUiServiceController {

    class Impl(
        disposable: AddDisposable,
        localPlaybackController: LocalPlaybackController,
        backgroundSettingsProvider: PlaybackBackgroundSettingsProvider,
        backgroundServiceStarter: BackgroundServiceStarter,
        schedulersSet: SchedulersSet,
    ) : PlaybackBackgroundUiServiceController {
        init {
            // The background service is needed while playback goes on without a connected UI
            disposable += Observables
                .combineLatest(
                    backgroundSettingsProvider.active,
                    localPlaybackController.isPlayerConnected(),
                    localPlaybackController.state
                ) { isActive, isConnected, state ->
                    isActive && !isConnected && state != PlaybackController.State.Idle
                }
                .distinctUntilChanged()
                .observeOn(schedulersSet.main)
                .subscribeNoErrors { needService ->
                    if (needService) {
                        backgroundServiceStarter.start()
                    } else {
                        backgroundServiceStarter.stop()
                    }
                }
        }
    }
}
