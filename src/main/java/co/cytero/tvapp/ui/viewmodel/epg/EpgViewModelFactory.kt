/*
 * Declares how the EPG page builds each of its view models. Impl holds the page's shared
 * dependencies: the fragment holder, the EpgSource of one EPG, schedulers, the converter, the
 * player and URL parts, history, analytics and the bundle delegate. Each create method pairs the
 * given view and caller streams with the dependencies that view model needs. The content and
 * playback view models are handed the factory itself, which lets them call its create methods.
 * Impl builds a new instance on each call and keeps none of them.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.EpgMediaSourceFactory
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.data.epg.TimelineProvider
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.util.FragmentHolder
import co.cytero.tvapp.domain.bundle.BundleTvDelegate
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Builds the EPG page's view models for one fragment and one EPG. */
interface EpgViewModelFactory {

    fun createLeftMenuViewModel(view: LeftMenu.View): LeftMenu.ViewModel

    /**
     * The two flags come from the caller; the source, converter and this factory come from Impl.
     */
    fun createContentViewModel(
        view: EpgContent.View,
        isContentActive: Observable<Boolean>,
        bundlePurchased: Observable<Boolean>
    ): EpgContent.ViewModel

    /**
     * The returned view model shows the error as soon as it is built; disposing it hides the
     * error.
     */
    fun createErrorViewModel(view: EpgError.View): EpgError.ViewModel

    fun createEpgPlayback(
        view: EpgPlayback.View,
        isFullscreen: Observable<Boolean>,
        selectedChannel: Observable<EpgViewData.Channel>,
        bundlePurchased: Observable<Boolean>
    ): EpgPlayback.ViewModel

    /**
     * Back presses are not taken from the caller but supplied by Impl from the fragment holder.
     */
    fun createEpgChannelsViewModel(
        view: EpgChannels.View,
        channels: Observable<List<EpgViewData>>,
        timeline: Observable<TimelineProvider.Timeline>,
        selectedChannel: Observable<EpgViewData.Channel>,
        isEnabled: Observable<Boolean>
    ): EpgChannels.ViewModel

    fun createFullscreenViewModel(
        view: EpgFullscreen.View,
        channels: Observable<List<EpgViewData>>,
        selectedChannel: Observable<EpgViewData.Channel>,
        fullscreenChannelsVisibility: Observable<Boolean>
    ): EpgFullscreen.ViewModel

    /**
     * Returned as a plain Disposable, since the caller only needs to end it.
     */
    fun createDescriptionViewModel(view: EpgDescription.View, selectedChannel: Observable<EpgViewData.Channel>): Disposable

    fun createDoubleClickTitleViewModel(view: EpgDoubleClickTitle.View, isFullscreen: Observable<Boolean>): Disposable

    fun createPlayerKeyEvents(view: EpgPlayerKeyEvents.View, isFullscreenSource: Observable<Boolean>): EpgPlayerKeyEvents.ViewModel

    /**
     * The URL loader gets the URL provider and schedulers along with the channel id and the
     * not-purchased stream.
     */
    fun createEpgUrlLoader(view: EpgUrlLoader.View, bundleNotPurchased: Observable<Unit>, channelId: EpgChannelId): EpgUrlLoader.ViewModel

    /**
     * The player gets the fragment holder, the local player and the media source factory along
     * with the URL.
     */
    fun createPlayerViewModel(view: EpgPlayer.View, playUrl: String): EpgPlayer.ViewModel

    fun createEpgSleepModeViewModel(
        view: EpgSleepMode.View,
        isFullscreenSource: Observable<Boolean>,
        isPlaybackActiveSource: Observable<Boolean>
    ): EpgSleepMode.ViewModel

    /**
     * Every view model created here shares these dependencies, so one Impl serves one fragment and
     * one EPG.
     */
    class Impl(
        private val fragmentHolder: FragmentHolder,
        private val epgSource: EpgSource,
        private val schedulers: SchedulersSet,
        private val channelsConverter: ChannelsViewDataConverter,
        private val playUrlProvider: PlayUrlProvider,
        private val localPlayer: LocalVideoPlayer,
        private val mediaSourceFactory: EpgMediaSourceFactory,
        private val epgHistory: EpgHistory,
        private val analyticsService: EpgAnalyticsService,
        private val bundleTvDelegate: BundleTvDelegate
    ) : EpgViewModelFactory {

        override fun createLeftMenuViewModel(view: LeftMenu.View): LeftMenu.ViewModel =
            LeftMenu.ViewModel.Impl(view, fragmentHolder)

        override fun createContentViewModel(
            view: EpgContent.View,
            isContentActive: Observable<Boolean>,
            bundlePurchased: Observable<Boolean>
        ): EpgContent.ViewModel =
            EpgContent.ViewModel.Impl(view, epgSource, channelsConverter, this, schedulers, isContentActive, bundlePurchased)

        override fun createErrorViewModel(view: EpgError.View): EpgError.ViewModel = EpgError.ViewModel.Impl(view, fragmentHolder)

        /**
         * Playback also gets this factory, along with analytics, history, the local player and the
         * bundle delegate.
         */
        override fun createEpgPlayback(
            view: EpgPlayback.View,
            isFullscreen: Observable<Boolean>,
            selectedChannel: Observable<EpgViewData.Channel>,
            bundlePurchased: Observable<Boolean>
        ): EpgPlayback.ViewModel = EpgPlayback.ViewModel.Impl(
            view, this, analyticsService, epgHistory, localPlayer, bundleTvDelegate, schedulers,
            isFullscreen, selectedChannel, bundlePurchased
        )

        override fun createEpgChannelsViewModel(
            view: EpgChannels.View,
            channels: Observable<List<EpgViewData>>,
            timeline: Observable<TimelineProvider.Timeline>,
            selectedChannel: Observable<EpgViewData.Channel>,
            isEnabled: Observable<Boolean>
        ): EpgChannels.ViewModel = EpgChannels.ViewModel.Impl(
            view, channels, selectedChannel, isEnabled, fragmentHolder.onBackPressed, schedulers
        )

        override fun createFullscreenViewModel(
            view: EpgFullscreen.View,
            channels: Observable<List<EpgViewData>>,
            selectedChannel: Observable<EpgViewData.Channel>,
            fullscreenChannelsVisibility: Observable<Boolean>
        ): EpgFullscreen.ViewModel =
            EpgFullscreen.ViewModel.Impl(view, channels, selectedChannel, fullscreenChannelsVisibility, schedulers)

        override fun createDescriptionViewModel(view: EpgDescription.View, selectedChannel: Observable<EpgViewData.Channel>): Disposable =
            EpgDescription.ViewModel.Impl(view, selectedChannel, schedulers)

        override fun createDoubleClickTitleViewModel(view: EpgDoubleClickTitle.View, isFullscreen: Observable<Boolean>): Disposable =
            EpgDoubleClickTitle.ViewModel.Impl(view, isFullscreen, schedulers)

        override fun createPlayerKeyEvents(view: EpgPlayerKeyEvents.View, isFullscreenSource: Observable<Boolean>): EpgPlayerKeyEvents.ViewModel =
            EpgPlayerKeyEvents.ViewModel.Impl(view, schedulers, isFullscreenSource)

        override fun createEpgUrlLoader(view: EpgUrlLoader.View, bundleNotPurchased: Observable<Unit>, channelId: EpgChannelId): EpgUrlLoader.ViewModel =
            EpgUrlLoader.ViewModel.Impl(view, playUrlProvider, schedulers, bundleNotPurchased, channelId)

        override fun createPlayerViewModel(view: EpgPlayer.View, playUrl: String): EpgPlayer.ViewModel =
            EpgPlayer.ViewModel.Impl(view, fragmentHolder, localPlayer, mediaSourceFactory, schedulers, playUrl)

        override fun createEpgSleepModeViewModel(
            view: EpgSleepMode.View,
            isFullscreenSource: Observable<Boolean>,
            isPlaybackActiveSource: Observable<Boolean>
        ): EpgSleepMode.ViewModel = EpgSleepMode.ViewModel.Impl(view, schedulers, isFullscreenSource, isPlaybackActiveSource)
    }
}
