/*
 * Builds the local-playback controls overlay and drives it from player and ad state. View.Impl
 * inflates the controls layout into the given container and passes that inflated view to each
 * sub-control view it creates. ViewModel.Impl owns the matching sub-control view models through
 * nested disposable groups. Player state is mapped once and shared, and ad state decides whether
 * the seek-related controls exist at all. One visibility subject is fed both by tap toggles and by
 * a debounced auto-hide, then pushed to the view on the main scheduler.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import android.view.ViewGroup
import android.widget.ImageButton

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.ads.AdsController
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

object LocalPlayerControls {

    interface View {
        val fullscreenClicked: Observable<Unit>
        val onControlsClicked: Observable<Unit>

        fun createControlsPlayPause(): PlayerControlsPlayPause.View
        fun createControlsTimeBarLive(): PlayerControlsTimeBarLive.View
        fun createControlsTimeBar(): PlayerControlsTimeBar.View
        fun createControlsPositionLabels(): PlayerControlsPositionLabels.View
        fun createControlsRewindForward(): PlayerControlsRewindForward.View
        fun setControlsVisibility(visible: Boolean)
        fun destroy()

        class Impl(
                private val controlsContainer: ViewGroup,
                private val bufferingView: android.view.View
        ) : View {

            private val controlsView: android.view.View
            private val fullscreenButton: ImageButton

            override val onControlsClicked: Observable<Unit>
            override val fullscreenClicked: Observable<Unit>

            init {
                // The sub-control views created below all receive this inflated view rather than
                // the container, and destroy removes only this view, leaving other children of the
                // container in place.
                controlsView = controlsContainer.inflate(R.layout.view_playback_exo_player_controls)
                fullscreenButton = controlsView.find(R.id.btn_fullscreen)
                // Clicks on the container, not only on the inflated controls, count as a tap on
                // the video; map{} turns each click into Unit.
                onControlsClicked = RxView.clicks(controlsContainer).map{}
                fullscreenClicked = RxView.clicks(fullscreenButton).map{}
                controlsContainer.addView(controlsView)
                // Starts visible, but the view model's first visibility value is false, which
                // hides it as soon as that subscription starts.
                setControlsVisibility(true)
            }

            override fun setControlsVisibility(visible: Boolean) {
                controlsView.setVisibilityWithFade(visible)
            }

            override fun destroy() {
                controlsContainer.removeView(controlsView)
            }

            override fun createControlsPlayPause() = PlayerControlsPlayPause.View.Impl(
                    controlsView,
                    bufferingView
            )

            override fun createControlsPositionLabels() = PlayerControlsPositionLabels.View.Impl(controlsView)

            override fun createControlsTimeBar() = PlayerControlsTimeBar.View.Impl(controlsView)

            override fun createControlsTimeBarLive() = PlayerControlsTimeBarLive.View.Impl(controlsView)

            override fun createControlsRewindForward() = PlayerControlsRewindForward.View.Impl(controlsView)

        }
    }

    interface ViewModel : Disposable, AddDisposable {
        val fullscreenClicked: Observable<Unit>

        class Impl(
                view: View,
                playingVideoEntity: PlayingVideoEntity,
                playbackController: LocalPlaybackController,
                schedulers: SchedulersSet,
                factory: PlayerControlsViewModelFactory,
                adsController: AdsController
        ) : BaseViewModel(),
                ViewModel {

            // Passed straight through, so a parent can map it to an orientation change request.
            override val fullscreenClicked = view.fullscreenClicked
            // Group for every sub-control view model; the ad-dependent group below is nested in it
            // so that group can be cleared on its own.
            private val controls = newChildDisposable(this)

            init {
                // Requested visibility of the controls; it has no initial value, so consumers that
                // need one add startWith(false).
                val controlsVisibility = PublishSubject.create<Boolean>()
                // True while the user holds the seek bar; reset to false whenever the seek bar is
                // removed, so a touch that never ends cannot block auto-hide.
                val timeBarInTouch = PublishSubject.create<Boolean>()
                val player = playbackController.player

                // replay(1).refCount() shares one upstream subscription between the play/pause
                // control and auto-hide and gives a late subscriber the latest state;
                // distinctUntilChanged drops repeats so the auto-hide combineLatest does not
                // restart its debounce for an unchanged state.
                val state = player
                        .state
                        .map { playerState ->
                            when(playerState) {
                                // A ready player that is not playing is shown as paused; any state
                                // not listed here becomes Idle.
                                LocalVideoPlayer.PlayerState.Ready -> PlayerStateViewData.Pausing
                                LocalVideoPlayer.PlayerState.Playing -> PlayerStateViewData.Playing
                                LocalVideoPlayer.PlayerState.Buffering -> PlayerStateViewData.Buffering
                                else -> PlayerStateViewData.Idle
                            }
                        }
                        .distinctUntilChanged()
                        .replay(1)
                        .refCount()

                // Live events get a live time bar and no position labels or rewind/forward
                // buttons.
                val isLiveEvent = playingVideoEntity is PlayingVideoEntity.LiveEvent

                +Observables.doOnDispose(view::destroy)

                // Play/pause sits outside the ad-dependent group, so it stays while ads play.
                this.controls += factory.createControlsPlayPause(
                        view.createControlsPlayPause(),
                        player,
                        state,
                        isLiveEvent
                )

                val adsDisposables = newChildDisposable(this.controls)

                // Any ad state other than Idle counts as an ad playing; distinctUntilChanged means
                // the branches below run only when this flips, and observeOn main is needed
                // because they create views.
                val isAdPlaying = adsController
                        .state
                        .map { it != AdsController.AdState.Idle }
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)
                this.controls += isAdPlaying.subscribeNoErrors { isPlaying ->
                    when {
                        // An ad started: the seek bar, labels and rewind/forward are dropped, and
                        // the touch flag is cleared because the removed seek bar can no longer
                        // reset it.
                        isPlaying -> {
                            timeBarInTouch.onNext(false)
                            adsDisposables.clear()
                        }
                        isLiveEvent -> {
                            timeBarInTouch.onNext(false)
                            // A live event never had a touchable seek bar here, so the touch flag
                            // is cleared before adding the live bar.
                            adsDisposables += factory.createControlsTimeBarLive(view.createControlsTimeBarLive())

                        }
                        else -> {
                            val timeBar = factory.createControlsTimeBar(
                                    view.createControlsTimeBar(),
                                    player
                            )
                            // The labels read the time bar view model's duration and position
                            // streams, so they always show what the seek bar shows.
                            adsDisposables += timeBar
                                    .let { vm ->
                                        factory.createControlsPositionLabels(
                                                view.createControlsPositionLabels(),
                                                vm.duration,
                                                vm.position
                                        )
                                    }

                            // Forwards touch state into timeBarInTouch, which holds off auto-hide
                            // while true.
                            adsDisposables += timeBar.inTouch
                                    .subscribeNoErrors(timeBarInTouch)

                            adsDisposables += timeBar

                            adsDisposables += factory.createControlsRewindForward(view.createControlsRewindForward(), player)
                        }
                    }
                }



                // startWith(false) hides the controls as soon as this is subscribed; observeOn
                // main is required because auto-hide values arrive on the computation scheduler.
                val visibilityWhileBuffering = controlsVisibility
                        .startWith(false)
                        .distinctUntilChanged()
                        .observeOn(schedulers.main)

                +visibilityWhileBuffering.subscribeNoErrors(view::setControlsVisibility)


                // Each tap on the container or on an ad emits the opposite of the last known
                // visibility, so hidden controls (false) become shown (true); startWith(false)
                // supplies a value before the subject has emitted.
                val videoViewClicks = Observable
                        .merge(view.onControlsClicked, adsController.tapped)
                        .withLatestFrom(controlsVisibility.startWith(false), { _, visibility -> !visibility })


                // Hide visible controls after a delay unless paused or the time bar is being touched
                val allowedAutoHide = Observable
                        .combineLatest(
                                controlsVisibility,
                                timeBarInTouch.startWith(false),
                                state,
                                Function3<Boolean, Boolean, PlayerStateViewData, Boolean> { controlsVisible, isTouched, playerState ->
                                    when {
                                        // Example: a tap shows the controls while Playing and
                                        // untouched, so true is emitted; if no input changes for
                                        // HIDE_CONTROLS_DELAY_SECONDS (3 s), the debounce lets it
                                        // through and false is pushed, which the filter then
                                        // drops. Nothing is emitted before controlsVisibility
                                        // emits once, since it has no startWith here.
                                        playerState == PlayerStateViewData.Pausing -> false
                                        isTouched -> false
                                        else -> controlsVisible
                                    }
                                })
                        .debounce(HIDE_CONTROLS_DELAY_SECONDS, TimeUnit.SECONDS, schedulers.computation)
                        .filterTrue()
                        .map { false }
                // Taps and auto-hide write into the same subject, so a tap that hides the controls
                // within the delay replaces the pending true with false, which is then filtered
                // out.
                val autoControlsHiding = Observable
                        .merge(videoViewClicks, allowedAutoHide)
                +autoControlsHiding.subscribeNoErrors(controlsVisibility::onNext)
            }
        }
    }

    /**
     * Seconds the visible, unpaused and untouched state must last before the controls hide
     * themselves.
     */
    private const val HIDE_CONTROLS_DELAY_SECONDS = 3L
}
