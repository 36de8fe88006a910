/*
 * Drives EPG playback for the selected channel: each distinct channel id starts a URL loader,
 * which is then replaced by a player on success or, for a bundles-required error, may raise a
 * bundlesRequired event. Player state and the URL-loading flag combine into one activity signal,
 * which feeds the sleep-mode child. Key and back events are passed through from a
 * player-key-events child built in init. Analytics and watch history follow the same
 * distinct-channel stream. View.Impl builds every child view from one Android view.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.EpgAnalyticsService
import co.cytero.core.data.epg.EpgHistory
import co.cytero.core.data.epg.PlayUrlProvider
import co.cytero.core.data.playback.player.LocalVideoPlayer
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterFalse
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.domain.bundle.BundleTvDelegate
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

object EpgPlayback {

    interface ViewModel : Disposable {

        fun isActive(): Observable<Boolean>

        val bundlesRequired: Observable<ChannelBundleIds>
        val onKeyPressed: Observable<KeyEvent>
        val onBackPressed: Observable<Unit>

        class Impl(
                val view: View,
                val viewModelFactory: EpgViewModelFactory,
                private val analyticsService: EpgAnalyticsService,
                private val epgHistory: EpgHistory,
                private val localPlayer: LocalVideoPlayer,
                val bundleTvDelegate: BundleTvDelegate,
                val schedulers: SchedulersSet,
                private val isFullscreenSource: Observable<Boolean>,
                private val channelSelection: Observable<EpgViewData.Channel>,
                val bundlePurchased: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            // Starts false so isActive can emit before any loader exists; set true when a loader
            // is created and false on each result it reports.
            val isLoadingUrl = BehaviorSubject.createDefault(false)
            // True while the player is Playing or Buffering or a URL is loading, e.g. Paused plus
            // loading gives true. startWith(false) lets combineLatest emit before the player
            // reports a state; share() keeps one upstream subscription but does not replay the
            // last value to late subscribers.
            private val isActive =
                    Observable.combineLatest(
                            localPlayer.state
                                    .map { it == LocalVideoPlayer.PlayerState.Playing || it == LocalVideoPlayer.PlayerState.Buffering }
                                    .startWith(false),
                            isLoadingUrl,
                            BiFunction
                            { isPlaying: Boolean, isLoading: Boolean -> isPlaying || isLoading })
                            .share()

            override fun isActive(): Observable<Boolean> = isActive


            // A PublishSubject, so a subscriber that arrives after an emission does not see it.
            override val bundlesRequired = PublishSubject.create<ChannelBundleIds>()
            private val playerKeyEvents: EpgPlayerKeyEvents.ViewModel
            override val onKeyPressed: Observable<KeyEvent>
            override val onBackPressed: Observable<Unit>

            // playerKeyEvents must be assigned before its streams are read; isActive is declared
            // above this block, so it is already built when observeSleepMode uses it.
            init {
                playerKeyEvents = viewModelFactory.createPlayerKeyEvents(view.providePlayerKeyEventsView(), isFullscreenSource)
                this += playerKeyEvents
                onKeyPressed = playerKeyEvents.onKeyPressed
                onBackPressed = playerKeyEvents.onBackPressed
                observePlayback()
                observeSleepMode()
                trackAnalytics()
            }

            // The stop notification runs when this view model's disposables are disposed. Start is
            // sent only when the channel id changes, so the selections A, A, B give two starts.
            private fun trackAnalytics() {
                +Observables.doOnDispose { analyticsService.notifyStop() }
                +channelSelection
                        .distinctUntilChanged { channel -> channel.id }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors {
                            epgHistory.saveWatchedChannel(it.id)
                            analyticsService.notifyStart(it)
                        }
            }

            private fun observePlayback() {
                // Holds one child at a time: both the loader and the player that replaces it go
                // through set.
                val disposable = newChildSwapDisposable()
                // Emits once right away and again every time a bundle gets purchased, restarting the load
                val gate = Observable.merge(bundlePurchased.filterTrue(), Observable.just(Unit))
                +channelSelection
                        .distinctUntilChanged { channel -> channel.id }
                        .switchMap { channel -> gate.map { channel } }
                        .observeOn(schedulers.main)
                        .subscribeNoErrors { channel ->
                            disposable.set {
                                // The loader receives an event each time bundlePurchased emits
                                // false, along with the channel id.
                                viewModelFactory.createEpgUrlLoader(view.provideUrlLoaderView(), bundlePurchased.filterFalse().events(), channel.id)
                                        .also {
                                            // Raised before the result subscription, so isActive
                                            // reads true for the whole load, including a reload
                                            // after a purchase.
                                            isLoadingUrl.onNext(true)
                                            it += it.playUrlResult
                                                    .observeOn(schedulers.main)
                                                    .subscribeNoErrors {
                                                        isLoadingUrl.onNext(false)
                                                        // Every result clears the loading flag; errors other
                                                        // than BundlesRequired do nothing more.
                                                        when (it) {
                                                            is PlayUrlProvider.PlayUrlResult.Success -> {
                                                                // Replaces the loader, together with the result
                                                                // subscription added to it, with a player for the
                                                                // loaded URL.
                                                                disposable.set {
                                                                    viewModelFactory.createPlayerViewModel(view.providePlayerView(), it.url)
                                                                }
                                                            }
                                                            is PlayUrlProvider.PlayUrlResult.Error.BundlesRequired -> {
                                                                if (bundleTvDelegate.canHandleBundledVideoError()) {
                                                                    // Sent only when the delegate can handle the error;
                                                                    // purchased always starts empty here.
                                                                    bundlesRequired.onNext(ChannelBundleIds(it.bundleIds, purchased = emptyList(), channelId = it.channelId))
                                                                }
                                                            }
                                                            else -> Unit
                                                        }
                                                    }
                                        }
                            }
                        }
            }

            private fun observeSleepMode() {
                +viewModelFactory.createEpgSleepModeViewModel(view.provideEpgSleepModeView(), isFullscreenSource, isActive())
            }
        }
    }

    interface View {
        fun provideUrlLoaderView(): EpgUrlLoader.View
        fun providePlayerView(): EpgPlayer.View
        fun provideEpgSleepModeView(): EpgSleepMode.View
        fun providePlayerKeyEventsView(): EpgPlayerKeyEvents.View

        /**
         * Each provide call wraps the same Android view in a new object, so every new load gets a
         * new loader view.
         */
        class Impl(private val view: android.view.View) : View {
            override fun provideUrlLoaderView(): EpgUrlLoader.View = EpgUrlLoader.View.Impl(view)
            override fun providePlayerView(): EpgPlayer.View = EpgPlayer.View.Impl(view)
            override fun provideEpgSleepModeView(): EpgSleepMode.View = EpgSleepMode.View.Impl(view)
            override fun providePlayerKeyEventsView(): EpgPlayerKeyEvents.View = EpgPlayerKeyEvents.View.Impl(view)
        }
    }
}
