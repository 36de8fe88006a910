/*
 * Builds the player area of the playback screen and keeps it in step with the activity. The view
 * model wires a player, an ad provider and player controls into a View, then reacts to back
 * presses, visibility, screen configuration, sensor orientation and the controller's enabled
 * state. Each reaction is an Rx pipeline added with plusAssign that ends in calls on the View, the
 * activity holder or the controller. A landscape flag derived from configuration changes is shared
 * by the controls and by several pipelines to pick layout, system UI and orientation requests. The
 * View implementation inflates its layout into a parent, and its destroy call removes it again.
 */
package co.cytero.videoapp.ui.viewmodel.playback.widgets

import android.view.ViewGroup

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.OrientationSource
import co.cytero.core.data.playback.LocalPlaybackController
import co.cytero.core.data.playback.ads.BindableAdViewProviderWrapper
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.ScreenConfiguration
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.find
import co.cytero.extenstions.inflate
import co.cytero.extenstions.layoutParams
import co.cytero.extenstions.setInvisible
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackViewModelFactory
import co.cytero.videoapp.ui.viewmodel.playback.controls.PlayerControls

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.PlayerView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

object PlaybackWidget {

    interface ViewModel : Disposable {
        /**
         * All wiring happens in the constructor: ads are bound and the player attached before any
         * subscription starts, so the view is usable as soon as the instance exists.
         */
        class Impl(
            playingVideoEntity: PlayingVideoEntity,
            private val view: View,
            activityHolder: ActivityHolder,
            controller: LocalPlaybackController,
            schedulers: SchedulersSet,
            orientationSource: OrientationSource,
            adViewProvider: BindableAdViewProviderWrapper,
            factory: PlaybackViewModelFactory
        ) : BaseViewModel(), ViewModel {
            init {
                // Binds the wrapper to the PlayerView's ad provider; the dispose hook below
                // unbinds it.
                adViewProvider.bind(view.adViewProvider)
                controller.player.let { playerData ->
                    view.initPlayer(playerData.player)
                    view.setPreview(playingVideoEntity.video.thumbnail)
                    // The flag is true when the activity reports a landscape configuration. It is
                    // kept as a stream rather than read once, so every orientation decision below
                    // follows later configuration changes.
                    val isLandscapeSource = activityHolder.onConfigurationChange.map {
                        it.orientation == ScreenConfiguration.Orientation.Landscape
                    }

                    // Cleanup hook that reverses the setup steps: it unbinds ads first, then
                    // detaches the player and removes the view.
                    plusAssign(Observables.doOnDispose {
                        adViewProvider.unbind()
                        view.destroy()
                    })
                    // The controls view is created once and handed to the factory together with
                    // the landscape flag.
                    val controlsView = view.provideControlsView()
                    factory.createPlayerControls(
                        controlsView,
                        playingVideoEntity,
                        isLandscapeSource
                    )
                        .let { controls ->
                            plusAssign(
                                Observable.merge(
                                    controls.backPressed,
                                    activityHolder.systemBackPressed
                                )
                                    .observeOn(schedulers.main)
                                    .subscribeNoErrors {
                                        // Either back source closes the activity and then tells
                                        // the controller the UI is gone. Both calls run on the
                                        // main thread.
                                        activityHolder.finish()
                                        controller.handleUiClosed()
                                    }
                            )

                            // Hides system UI again when the controls ask for it or the activity
                            // becomes visible, but only in landscape. Each event is replaced by
                            // the latest landscape flag, so in portrait nothing happens.
                            plusAssign(
                                Observable.merge(
                                    controls.hideSystemUi,
                                    activityHolder.visibilityState.filterTrue { it.isVisible }
                                )
                                    .mapToLatestFrom(isLandscapeSource)
                                    .observeOn(schedulers.main)
                                    .subscribeNoErrors { landscape ->
                                        if (landscape) {
                                            activityHolder.hideSystemUI()
                                        }
                                    }
                            )
                            // A toggle: a request made in landscape asks for portrait, and one
                            // made in portrait asks for landscape.
                            plusAssign(
                                controls.orientationChangeRequested.mapToLatestFrom(isLandscapeSource)
                                    .subscribeNoErrors { landscape ->
                                        if (landscape) {
                                            activityHolder.requestOrientationPortrait()
                                        } else {
                                            activityHolder.requestOrientationLandscape()
                                        }
                                    }
                            )
                            // The controls are added through plusAssign like the subscriptions, so
                            // they share the view model's lifetime.
                            plusAssign(controls)
                        }

                    // Runs only when the flag actually flips. In landscape the player fills its
                    // parent's height and system UI is hidden; in portrait the player wraps its
                    // content and system UI is shown.
                    plusAssign(
                        isLandscapeSource.distinctUntilChanged()
                            .observeOn(schedulers.main)
                            .subscribeNoErrors {
                                view.updatePlayer(it)
                                if (it) {
                                    activityHolder.hideSystemUI()
                                } else {
                                    activityHolder.showSystemUI()
                                }
                            }
                    )

                    plusAssign(
                        playerData.error
                            .subscribeNoErrors {}
                    )

                    // Each distinct visibility change tells the controller the UI connected (true)
                    // or disconnected (false). Repeats are dropped, so the controller never gets
                    // the same call twice in a row.
                    plusAssign(
                        activityHolder.visibility.distinctUntilChanged().subscribeNoErrors {
                            if (it) controller.handleUiConnected() else controller.handleUiDisconnected()
                        }
                    )

                    // Rotates the screen to follow the device sensor. Each reading is paired with
                    // the current landscape flag. Readings are skipped until one matches the
                    // screen's current orientation, and after that all readings pass. Example:
                    // with the screen in portrait, the sensor reports LandscapeLeft and then
                    // Portrait. LandscapeLeft is skipped and Portrait opens the gate. A later
                    // LandscapeLeft that holds for 500 ms then requests landscape. The debounce
                    // drops any reading replaced within SCREEN_ROTATION_DEBOUNCE_MILLIS.
                    plusAssign(
                        orientationSource.orientation.distinctUntilChanged()
                            .withLatestFrom(isLandscapeSource)
                            // Skip sensor readings until they match the current screen orientation
                            .skipWhile {
                                if (it.second) {
                                    it.first != OrientationSource.Orientation.LandscapeReverse && it.first != OrientationSource.Orientation.LandscapeLeft
                                } else {
                                    it.first != OrientationSource.Orientation.Portrait && it.first != OrientationSource.Orientation.PortraitReverse
                                }
                            }
                            .debounce(
                                SCREEN_ROTATION_DEBOUNCE_MILLIS,
                                TimeUnit.MILLISECONDS,
                                schedulers.computation
                            )
                            .observeOn(schedulers.main)
                            .subscribeNoErrors {
                                when (it.first) {
                                    OrientationSource.Orientation.Portrait -> activityHolder.requestOrientationPortrait()
                                    OrientationSource.Orientation.PortraitReverse -> activityHolder.requestOrientationReversePortrait()
                                    OrientationSource.Orientation.LandscapeLeft -> activityHolder.requestOrientationLandscape()
                                    OrientationSource.Orientation.LandscapeReverse -> activityHolder.requestOrientationReverseLandscape()
                                    // Undefined readings leave the orientation as it is.
                                    OrientationSource.Orientation.Undefined -> DO_NOTHING
                                }
                            }
                    )

                    // Mirrors the controller's enabled state onto the view, acting only when that
                    // state changes.
                    plusAssign(
                        controller.isEnabled().distinctUntilChanged()
                            .observeOn(schedulers.main)
                            .subscribeNoErrors(view::setPlayerEnabled)
                    )
                }
            }
        }
    }

    /**
     * Operations the view model drives; Impl backs them with the inflated player layout.
     */
    interface View {
        fun initPlayer(player: Player)
        val adViewProvider: AdViewProvider

        fun updatePlayer(landscape: Boolean)
        fun setPreview(thumbnail: Thumbnail?)
        fun destroy()
        fun setPlayerEnabled(enable: Boolean)

        fun provideControlsView(): PlayerControls.View

        /**
         * Inflates the player layout and attaches it to parent at construction. destroy reverses
         * both steps.
         */
        class Impl(private val parent: ViewGroup) : View {
            private val view: ViewGroup =
                parent.inflate(R.layout.view_playback_widget_player) as ViewGroup
            private val playerView = view.find<PlayerView>(R.id.player_view)
            private val controlsView = view.find<ViewGroup>(R.id.view_player_controls)
            private val previewView = view.find<CyteroImageView>(R.id.video_preview)
            private val bufferingView = view.find<android.view.View>(R.id.player_buffering)

            init {
                parent.addView(view)
            }

            /**
             * The PlayerView itself serves as the ad view provider that the view model binds to
             * the ad wrapper.
             */
            override val adViewProvider: AdViewProvider = playerView

            override fun initPlayer(player: Player) {
                playerView.player = player
            }

            override fun setPreview(thumbnail: Thumbnail?) {
                previewView.showThumbnail(thumbnail)
            }

            override fun destroy() {
                // The player is detached before the layout is removed from parent.
                playerView.player = null
                parent.removeView(view)
            }

            /**
             * When disabled, the player is hidden with setInvisible and the preview thumbnail is
             * shown. When enabled, the player is shown and the preview hidden.
             */
            override fun setPlayerEnabled(enable: Boolean) {
                if (enable) {
                    playerView.show()
                } else {
                    playerView.setInvisible()
                }
                previewView.setVisible(!enable)
            }

            /**
             * Only the height changes: MATCH_PARENT in landscape and WRAP_CONTENT in portrait.
             */
            override fun updatePlayer(landscape: Boolean) {
                playerView.layoutParams {
                    height = if (landscape) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

            /**
             * Each call builds a new controls view over the same container and buffering
             * indicator. The view model calls it once.
             */
            override fun provideControlsView(): PlayerControls.View =
                PlayerControls.View.Impl(controlsView, bufferingView)
        }
    }
    /**
     * How long a sensor orientation must stay unchanged before the screen is rotated.
     */
    private const val SCREEN_ROTATION_DEBOUNCE_MILLIS = 500L
}
