/*
 * Wires up the programme guide screen. A MotionLayout-backed view turns layout transitions into Rx
 * streams and hands out sub-views. A view model builds the playback, channel list, fullscreen,
 * description and double-click-title view models from a factory, all fed from shared streams. The
 * channelSelection subject is the hub: each new channel list, combined with the latest pick from
 * the list or the fullscreen overlay, resolves to one channel that every child receives. While not
 * fullscreen, back presses go to the host; while fullscreen, they leave fullscreen. Fullscreen is
 * entered by a button, or after FULLSCREEN_DELAY seconds without list interaction while playback
 * and content are active.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.constraintlayout.motion.widget.MotionLayout
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.ui.KeyEvent
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.find
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.takeFirst
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData
import co.cytero.videoapp.R
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.rxjava2.filterSome
import com.gojuno.koptional.toOptional
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

object EpgContent {

    interface View {

        fun enterFullscreen()

        fun exitFullscreen()

        fun provideEpgView(): EpgChannels.View

        fun provideFullscreenView(): EpgFullscreen.View

        fun provideDescriptionView(): EpgDescription.View

        fun provideEpgPlaybackView(): EpgPlayback.View

        fun provideDoubleClickTitleView(): EpgDoubleClickTitle.View

        val isFullscreen: Observable<Boolean>

        val isTransitionRunning: Observable<Boolean>

        /**
         * Treats the layout's end state as fullscreen and its start state as windowed.
         */
        class Impl(
            private val motion: MotionLayout
        ) : View {

            // Emits only when a transition completes: true if the layout settled at its end state.
            // Nothing is emitted before the first completed transition, which is why consumers
            // prepend false. Each subscriber registers its own listener, so the view model shares
            // this stream.
            override val isFullscreen: Observable<Boolean> =
                Observable.create { emitter: ObservableEmitter<Boolean> ->
                    val transitionListener = object : MotionLayout.TransitionListener {
                        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) = Unit

                        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit

                        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                            emitter.onNext(currentId == motion.endState)
                        }

                        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) = Unit
                    }

                    // The cancellable detaches the listener when the subscription is disposed, so
                    // the layout stops calling into a dead emitter.
                    emitter.setCancellable {
                        motion.removeTransitionListener(transitionListener)
                    }

                    motion.addTransitionListener(transitionListener)
                }

            // Emits true when a transition starts and false when it completes, with no initial
            // value.
            override val isTransitionRunning: Observable<Boolean> =
                Observable.create { emitter: ObservableEmitter<Boolean> ->
                    val transitionListener = object : MotionLayout.TransitionListener {
                        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
                            emitter.onNext(true)
                        }

                        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) = Unit

                        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
                            emitter.onNext(false)
                        }

                        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) = Unit
                    }

                    emitter.setCancellable {
                        motion.removeTransitionListener(transitionListener)
                    }

                    motion.addTransitionListener(transitionListener)
                }

            // Each provide call builds a new wrapper around the same layout; the view model below
            // calls each one exactly once.
            override fun provideEpgView(): EpgChannels.View = EpgChannels.View.Impl(motion)

            // The fullscreen view only sees the fullscreen_container child, not the whole layout.
            override fun provideFullscreenView(): EpgFullscreen.View =
                EpgFullscreen.View.Impl(motion.find(R.id.fullscreen_container))

            override fun provideDescriptionView(): EpgDescription.View =
                EpgDescription.View.Impl(motion)

            override fun provideEpgPlaybackView(): EpgPlayback.View =
                EpgPlayback.View.Impl(motion)

            override fun provideDoubleClickTitleView(): EpgDoubleClickTitle.View =
                EpgDoubleClickTitle.View.Impl(motion)

            // The transition is animated, so isFullscreen reports the new state only after it
            // completes.
            override fun enterFullscreen() = motion.transitionToEnd()

            override fun exitFullscreen() = motion.transitionToStart()
        }
    }

    interface ViewModel : AddDisposable, Disposable {

        val bundlesRequired: Observable<ChannelBundleIds>

        val onBackPressed: Observable<Unit>

        /**
         * bundlePurchased is passed only to the playback view model, and isContentActive only
         * gates automatic fullscreen.
         */
        class Impl(
            private val view: View,
            private val epgSource: EpgSource,
            private val channelsConverter: ChannelsViewDataConverter,
            private val viewModelFactory: EpgViewModelFactory,
            private val schedulers: SchedulersSet,
            private val isContentActive: Observable<Boolean>,
            bundlePurchased: Observable<Boolean>
        ) : BaseViewModel(), ViewModel {

            // Carries channel-list back presses that the guide does not consume itself, which
            // happens only while not fullscreen.
            override val onBackPressed: PublishSubject<Unit> = PublishSubject.create()

            // Shared, so the layout carries a single listener. share does not replay, so late
            // subscribers miss the current state; each use prepends false for that reason.
            private val isFullscreen = view.isFullscreen.share()

            // Fed by observeFullscreenChannelsVisibility and read by the fullscreen view model.
            private val isFullscreenChannelsVisible = PublishSubject.create<Boolean>()

            // Holds None when the list has no channels or the picked channel is missing from the
            // latest list. Children subscribe through filterSome and so never see None.
            private val channelSelection = PublishSubject.create<Optional<EpgViewData.Channel>>()

            // The epg source is mapped twice, once here and once for the timeline. Each result is
            // shared separately; the channels are replayed, since the first guide can come before
            // the subscribers after the first one (the selection below among them) are there.
            private val channels =
                epgSource.epg.map { (timeline, categories) -> channelsConverter.convert(categories, timeline) }
                    .replay(1)
                    .refCount()

            // Shared without replay; only the channel list view model reads it.
            private val timeline = epgSource.epg.map(EpgSource.Epg::timeline).share()

            // Must be declared before bundlesRequired and isPlaybackActive. Property initializers
            // run in declaration order, and reading this earlier would find it null.
            private val epgPlayback: EpgPlayback.ViewModel =
                viewModelFactory.createEpgPlayback(
                    view = view.provideEpgPlaybackView(),
                    isFullscreen = isFullscreen.startWith(false),
                    selectedChannel = channelSelection.filterSome(),
                    bundlePurchased = bundlePurchased
                ).apply { this@Impl += this }

            override val bundlesRequired: Observable<ChannelBundleIds> =
                epgPlayback.bundlesRequired

            // Has no start value, so automatic fullscreen cannot trigger until playback reports
            // its first state.
            private val isPlaybackActive = epgPlayback.isActive().share()

            // The list is disabled while fullscreen. isEnabled has no start value, so the list
            // gets no enabled state until the first completed transition.
            private val epgChannels: EpgChannels.ViewModel =
                viewModelFactory.createEpgChannelsViewModel(
                    view = view.provideEpgView(),
                    channels = channels,
                    timeline = timeline,
                    selectedChannel = channelSelection.filterSome(),
                    isEnabled = isFullscreen.map { !it }
                ).apply { this@Impl += this }


            private val fullscreen: EpgFullscreen.ViewModel =
                viewModelFactory.createFullscreenViewModel(
                    view = view.provideFullscreenView(),
                    channels = channels,
                    selectedChannel = channelSelection.filterSome(),
                    fullscreenChannelsVisibility = isFullscreenChannelsVisible
                ).apply { this@Impl += this }

            init {
                // The lambda leaves the layout at its start state through exitFullscreen.
                this += Observables.doOnDispose { view.exitFullscreen() }

                // Added straight to the disposables; nothing else refers to it.
                this += viewModelFactory.createDescriptionViewModel(
                    view = view.provideDescriptionView(),
                    selectedChannel = channelSelection.filterSome()
                )

                // Shared so the back-press and overlay streams use one layout listener.
                val isTransitionRunning = view.isTransitionRunning
                    .share()

                // Playback back presses pass only while no transition runs. With no start value,
                // none pass until the layout reports its first transition. The result is shared
                // between exiting fullscreen and hiding the overlay.
                val backPressedInPlayback = isTransitionRunning
                    .map { !it }
                    .switchMap {
                        when (it) {
                            true -> epgPlayback.onBackPressed
                            else -> Observable.never()
                        }
                    }
                    .share()

                // Starts as not fullscreen, so channel-list back presses reach the host from the
                // first frame. distinctUntilChanged stops switchMap from resubscribing on repeated
                // equal states.
                val backPressedInChannelsGuide = isFullscreen
                    .startWith(false)
                    .map { !it }
                    .distinctUntilChanged()
                    .switchMap { enabled ->
                        when (enabled) {
                            true -> epgChannels.onBackPressed
                            else -> Observable.never()
                        }
                    }
                    .observeOn(schedulers.main)

                this += backPressedInChannelsGuide.subscribeNoErrors(onBackPressed::onNext)

                // The double-click-title view model is created once, on the main scheduler, after
                // the first channel list arrives. Its disposable is added from inside the
                // callback.
                this += channels
                    .takeFirst()
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { _ ->
                        this += viewModelFactory.createDoubleClickTitleViewModel(
                            view = view.provideDoubleClickTitleView(),
                            isFullscreen = isFullscreen.startWith(false)
                        )
                    }

                // The children subscribed to channelSelection during property initialization, so
                // the first resolved selection reaches them.
                observeEpgUpdates()

                observeScreenModes(backPressedInPlayback)

                observeFullscreenChannelsVisibility(
                    isRunningTransition = isTransitionRunning,
                    playerBackPressed = backPressedInPlayback
                )
            }

            private fun observeEpgUpdates() {
                // Example: with list [A, B] and no pick yet, A is selected. If B is picked, B is
                // selected. If a later list drops B, the result is None, which children skip.
                // Non-channel items are removed first, and matching uses both id and categoryId,
                // so one channel listed under two categories counts as two entries.
                val selectedChannel = Observable.combineLatest(
                    channels.map { it.filterIsInstance<EpgViewData.Channel>() },
                    Observable.merge(
                        epgChannels.selectedChannel,
                        fullscreen.selectedChannel
                    ).map { Some(it) as Optional<EpgViewData.Channel> }.startWith(None)
                ) { channelList, selectedChannel ->
                    when (selectedChannel) {
                        is None -> channelList.firstOrNull()
                        is Some -> channelList.firstOrNull {
                            it.id == selectedChannel.value.id &&
                                    it.categoryId == selectedChannel.value.categoryId
                        }
                    }.toOptional()
                }

                this += selectedChannel.subscribeNoErrors { channelSelection.onNext(it) }
            }

            private fun observeFullscreenChannelsVisibility(
                isRunningTransition: Observable<Boolean>,
                playerBackPressed: Observable<Unit>
            ) {
                // The overlay can only be visible while fullscreen and no transition runs.
                // Entering that state shows it, a Center key shows it again, and a playback back
                // press hides it. Any other state forces false.
                val overlayVisibility = Observable.combineLatest(
                    isFullscreen.startWith(false),
                    isRunningTransition.startWith(false)
                ) { isFullscreen, isRunningTransition -> isFullscreen && !isRunningTransition }
                    .distinctUntilChanged()
                    .switchMap {
                        when (it) {
                            true -> Observable.merge(
                                epgPlayback.onKeyPressed
                                    .filterTrue { keyEvent -> keyEvent is KeyEvent.Center }
                                    .map { true }
                                    .startWith(true),
                                playerBackPressed.map { false }
                            )
                            else -> Observable.just(false)
                        }
                    }

                this += overlayVisibility.subscribeNoErrors(isFullscreenChannelsVisible::onNext)
            }

            private fun observeScreenModes(playerBackPressed: Observable<Unit>) {
                // exit fullscreen if needed
                val exitFullscreen = isFullscreen
                    .startWith(false)
                    .distinctUntilChanged()
                    .switchMap {
                        // While fullscreen, a playback back press leaves fullscreen. The same
                        // press also hides the overlay through the visibility stream.
                        when (it) {
                            true -> playerBackPressed
                            else -> Observable.never()
                        }
                    }
                    .observeOn(schedulers.main)

                this += exitFullscreen.subscribeNoErrors { view.exitFullscreen() }

                // The list's fullscreen button enters fullscreen on the main scheduler.
                val fullscreenButton = epgChannels.showFullscreen
                    .observeOn(schedulers.main)

                this += fullscreenButton.subscribeNoErrors { view.enterFullscreen() }

                // Eligible only when windowed and both playback and content are active; the latter
                // two have no start value and must each emit first. While eligible, debounce
                // restarts on each list interaction and fires FULLSCREEN_DELAY seconds after the
                // last one, or after eligibility began. Losing eligibility cancels the pending
                // timer through switchMap.
                val enterFullscreenAutomatically = Observable.combineLatest(
                    isFullscreen.startWith(false),
                    isPlaybackActive,
                    isContentActive
                ) { isFullscreen, isBroadcastActive, screenActive ->
                    !isFullscreen && screenActive && isBroadcastActive
                }.distinctUntilChanged().switchMap {
                    when (it) {
                        true -> epgChannels.interactions
                            .startWith(Unit)
                            .debounce(
                                FULLSCREEN_DELAY,
                                TimeUnit.SECONDS,
                                schedulers.computation
                            )
                        else -> Observable.never()
                    }
                }.observeOn(schedulers.main)

                this += enterFullscreenAutomatically.subscribeNoErrors { view.enterFullscreen() }
            }

            private companion object {

                /** Amount of seconds until channel guide fullscreen will be triggered */
                @Deprecated("Remove after totalButton will be implemented")
                private const val FULLSCREEN_DELAY = 30L
            }
        }
    }
}
