/*
 * Chooses between local and remote playback controls and keeps a toolbar alongside them,
 * rebuilding both when the landscape input or the playback mode changes. View.Impl creates each
 * kind of controls view in one shared container and finds the toolbar inside it. ViewModel.Impl
 * creates the matching child view models through the factory and keeps them in one child
 * disposable group. It re-exposes their fullscreen, back and system-UI events through its own
 * subjects.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object PlayerControls {

    interface View {

        fun createLocalPlayerControlsView(): LocalPlayerControls.View
        fun createRemotePlayerControlsView(): RemotePlayerControls.View
        fun createToolbarView(): PlayerControlsToolbar.View
        fun destroy()

        class Impl(
                private val controlsContainer: ViewGroup,
                private val bufferingView: android.view.View
        ): View {

            // Removes every child of the container, including whatever the local or remote
            // controls views added to it.
            override fun destroy() = controlsContainer.removeAllViews()

            override fun createRemotePlayerControlsView() = RemotePlayerControls.View.Impl(
                    controlsContainer,
                    bufferingView
            )

            override fun createLocalPlayerControlsView() = LocalPlayerControls.View.Impl(
                    controlsContainer,
                    bufferingView
            )

            // The container must already hold a view with the toolbar id.
            override fun createToolbarView() = PlayerControlsToolbar.View.Impl(
                    controlsContainer.find(R.id.toolbar)
            )
        }
    }

    interface ViewModel: Disposable {

        val backPressed: Observable<Unit>
        val orientationChangeRequested: Observable<Unit>
        val hideSystemUi: Observable<Unit>

        class Impl(
                view: View,
                factory: PlayerControlsViewModelFactory,
                controller: LocalPlaybackController,
                schedulers: SchedulersSet,
                playingVideoEntity: PlayingVideoEntity,
                landscape: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            // Plain subjects: a subscriber gets only events emitted after it subscribes, and these
            // subjects outlive each rebuild of the child controls.
            override val backPressed = PublishSubject.create<Unit>()
            override val hideSystemUi = PublishSubject.create<Unit>()
            override val orientationChangeRequested = PublishSubject.create<Unit>()

            init {
                +Observables.doOnDispose(view::destroy)
                // Holds the current controls and toolbar; it is cleared at the start of each
                // rebuild, before new views are created.
                val controls = newChildDisposable(this)

                +landscape
                        .switchMap { controller.isEnabled().distinctUntilChanged() }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { playingLocally ->
                            controls.clear()
                            // Each new landscape value resubscribes to isEnabled, so the
                            // distinctUntilChanged inside switchMap starts afresh and its next
                            // value rebuilds the controls even when the mode is unchanged; true
                            // selects the local controls.
                            controls += when (playingLocally) {
                                true -> factory.createLocalPlayerControls(
                                        view.createLocalPlayerControlsView(),
                                        playingVideoEntity
                                ).also {
                                    // The forwarding subscription is added to the child view
                                    // model, so it is held and released together with it.
                                    it += it.fullscreenClicked.subscribeNoErrors(orientationChangeRequested)
                                }
                                else -> factory.createRemotePlayerControls(
                                        view.createRemotePlayerControlsView(),
                                        playingVideoEntity
                                ).also {
                                    // Remote controls forward fullscreen taps to the same
                                    // orientation request as local ones.
                                    it += it.fullscreenClicked.subscribeNoErrors(orientationChangeRequested)
                                }
                            }

                            // The toolbar is recreated on every rebuild and also receives the
                            // landscape stream.
                            controls += factory.createToolbarControls(
                                    view.createToolbarView(),
                                    playingVideoEntity,
                                    landscape
                            ).also {
                                // Back and system-UI events are forwarded through subscriptions
                                // held by the toolbar view model, so each rebuild starts new ones.
                                it += it.backPressed.subscribeNoErrors(backPressed)
                                it += it.hideSystemUi.subscribeNoErrors(hideSystemUi)
                            }
                        }
            }
        }
    }
}
