/*
 * Builds every player-controls view model from a single PlaybackDependencies. Each create method
 * takes the caller's view plus any streams or player it needs, and fills in the rest from
 * dependencies, mostly the schedulers set and a playback controller. The top-level, local and
 * remote controls receive the factory itself, so they can call back into it to build their child
 * controls. The toolbar instead gets a new SettingsViewModelFactory over the same dependencies.
 * Nothing is cached here: every call constructs a new view model.
 */
package co.cytero.videoapp.ui.viewmodel.playback.controls

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.playback.player.BaseVideoPlayer
import co.cytero.di.dependencies.PlaybackDependencies
import co.cytero.videoapp.ui.viewmodel.playback.settings.SettingsViewModelFactory

import io.reactivex.Observable

/**
 * Callers work only with the View and ViewModel interfaces, and Impl is the only implementation
 * provided in this file.
 */
interface PlayerControlsViewModelFactory {
    fun createPlayerControls(view: PlayerControls.View,
                             playingVideoEntity: PlayingVideoEntity,
                             landscape: Observable<Boolean>): PlayerControls.ViewModel

    fun createLocalPlayerControls(view: LocalPlayerControls.View,
                                  playingVideoEntity: PlayingVideoEntity): LocalPlayerControls.ViewModel

    fun createRemotePlayerControls(view: RemotePlayerControls.View,
                                   playingVideoEntity: PlayingVideoEntity): RemotePlayerControls.ViewModel

    fun createToolbarControls(view: PlayerControlsToolbar.View,
                              playingVideoEntity: PlayingVideoEntity,
                              landscape: Observable<Boolean>): PlayerControlsToolbar.ViewModel

    fun createControlsPlayPause(view: PlayerControlsPlayPause.View, player: BaseVideoPlayer,
                                states: Observable<PlayerStateViewData>,
                                showOnlyBuffering: Boolean): PlayerControlsPlayPause.ViewModel

    fun createControlsPositionLabels(view: PlayerControlsPositionLabels.View,
                                     duration: Observable<Long>,
                                     position: Observable<Long>): PlayerControlsPositionLabels.ViewModel

    fun createControlsTimeBar(view: PlayerControlsTimeBar.View,
                              player: BaseVideoPlayer): PlayerControlsTimeBar.ViewModel

    fun createControlsTimeBarLive(view: PlayerControlsTimeBarLive.View): PlayerControlsTimeBarLive.ViewModel

    fun createControlsRewindForward(view: PlayerControlsRewindForward.View,
                                    player: BaseVideoPlayer): PlayerControlsRewindForward.ViewModel

    /**
     * Holds no state other than dependencies, so repeated calls differ only in the arguments they
     * pass.
     */
    class Impl(private val dependencies: PlaybackDependencies) : PlayerControlsViewModelFactory {
        /**
         * The landscape stream is passed through unchanged together with the local playback
         * controller, and passing this lets the full controls build their own toolbar and child
         * controls.
         */
        override fun createPlayerControls(view: PlayerControls.View,
                                          playingVideoEntity: PlayingVideoEntity,
                                          landscape: Observable<Boolean>): PlayerControls.ViewModel =
                PlayerControls.ViewModel.Impl(view, this, dependencies.provideLocalPlaybackController(),
                        dependencies.provideSchedulersSet(), playingVideoEntity, landscape)

        /**
         * Local controls get the local playback controller and the ads controller. The remote
         * variant below gets neither, only the remote playback controller.
         */
        override fun createLocalPlayerControls(view: LocalPlayerControls.View,
                                               playingVideoEntity: PlayingVideoEntity): LocalPlayerControls.ViewModel =
                LocalPlayerControls.ViewModel.Impl(view, playingVideoEntity, dependencies.provideLocalPlaybackController(),
                        dependencies.provideSchedulersSet(), this, dependencies.provideAdsController())

        override fun createRemotePlayerControls(view: RemotePlayerControls.View,
                                                playingVideoEntity: PlayingVideoEntity): RemotePlayerControls.ViewModel =
                RemotePlayerControls.ViewModel.Impl(view, playingVideoEntity, dependencies.provideRemotePlaybackController(),
                        dependencies.provideSchedulersSet(), this)

        /**
         * The return type is inferred as PlayerControlsToolbar.ViewModel.Impl, which is a valid
         * covariant override, and callers going through the interface still see only ViewModel. A
         * fresh SettingsViewModelFactory.Impl is built on every call, and cast visibility follows
         * the provider's state at that moment.
         */
        override fun createToolbarControls(view: PlayerControlsToolbar.View,
                                           playingVideoEntity: PlayingVideoEntity,
                                           landscape: Observable<Boolean>) =
                PlayerControlsToolbar.ViewModel.Impl(view,
                        SettingsViewModelFactory.Impl(dependencies),
                        dependencies.provideSchedulersSet(),
                        playingVideoEntity,
                        landscape,
                        dependencies.provideCastConfigurationProvider())

        /**
         * The state stream and showOnlyBuffering come from the caller, and the factory adds only
         * the schedulers set.
         */
        override fun createControlsPlayPause(view: PlayerControlsPlayPause.View,
                                             player: BaseVideoPlayer,
                                             states: Observable<PlayerStateViewData>,
                                             showOnlyBuffering: Boolean): PlayerControlsPlayPause.ViewModel =
                PlayerControlsPlayPause.ViewModel.Impl(view, dependencies.provideSchedulersSet(),
                        states, player, showOnlyBuffering)

        /**
         * Duration and position are passed on as two separate Long streams, unchanged.
         */
        override fun createControlsPositionLabels(view: PlayerControlsPositionLabels.View,
                                                  duration: Observable<Long>,
                                                  position: Observable<Long>): PlayerControlsPositionLabels.ViewModel =
                PlayerControlsPositionLabels.ViewModel.Impl(view, dependencies.provideSchedulersSet(),
                        duration, position)

        /**
         * The time bar gets the player directly plus the schedulers set, unlike the live time bar
         * below, which gets only its view.
         */
        override fun createControlsTimeBar(view: PlayerControlsTimeBar.View,
                                           player: BaseVideoPlayer): PlayerControlsTimeBar.ViewModel =
                PlayerControlsTimeBar.ViewModel.Impl(view, dependencies.provideSchedulersSet(), player)

        override fun createControlsTimeBarLive(view: PlayerControlsTimeBarLive.View): PlayerControlsTimeBarLive.ViewModel =
                PlayerControlsTimeBarLive.ViewModel.Impl(view)

        /**
         * Rewind/forward gets no schedulers set, only the view and the player.
         */
        override fun createControlsRewindForward(view: PlayerControlsRewindForward.View,
                                                 player: BaseVideoPlayer): PlayerControlsRewindForward.ViewModel =
                PlayerControlsRewindForward.ViewModel.Impl(view, player)
    }
}
