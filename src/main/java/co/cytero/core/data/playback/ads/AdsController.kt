/*
 * Turns a stream of ad events into an ad playback state and a tap signal, and resets the state to
 * Idle whenever the current video changes. All wiring happens in the constructor. The event source
 * is shared, so both pipelines use one upstream subscription. Both subscriptions go into the given
 * disposable, which controls when they end.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.ads.events.AdEvent
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.events
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.gojuno.koptional.Some
import com.gojuno.koptional.rxjava2.filterSome
import com.gojuno.koptional.toOptional
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

interface AdsController {

    val state: Observable<AdState>

    val tapped: Observable<Unit>

    enum class AdState {
        Idle, Playing, Paused
    }

    class Impl(
        queueController: PlaybackQueueController,
        adEventSource: ObservableSource<AdEvent>,
        disposable: AddDisposable
    ) : AdsController {

        /**
         * Seeded with Idle, so subscribers get a state before any ad event arrives.
         */
        override val state: BehaviorSubject<AdState> = BehaviorSubject.createDefault(AdState.Idle)
        override val tapped: PublishSubject<Unit> = PublishSubject.create()

        init {
            val sharedAdEventSource = Observable.wrap(adEventSource).share()
            val statePublisher = queueController.currentVideo
                .switchMap { video ->
                    sharedAdEventSource
                        .map {
                            when (it) {
                                AdEvent.Started,
                                AdEvent.Resumed -> AdState.Playing
                                AdEvent.Paused -> AdState.Paused
                                AdEvent.Completed -> AdState.Idle
                                else -> null
                            }.toOptional()
                        }
                        .startWith(Some(AdState.Idle))
                }
                .filterSome()
            disposable += statePublisher.subscribeNoErrors(state)
            // Only Tapped events pass, and each one is forwarded to tapped.
            disposable += sharedAdEventSource.filterTrue { it is AdEvent.Tapped }
                .events()
                .subscribeNoErrors(tapped)
        }

    }

}
