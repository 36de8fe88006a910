package co.cytero.core.data.playback.ads.events

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import com.google.ads.interactivemedia.v3.api.AdEvent as ImaAdEvent

/**
 * Hears the IMA SDK's ad events and hands them on as the app's AdEvent.
 */
interface AdEventSource : AdEventListener, ObservableSource<AdEvent> {

    class Impl : AdEventSource {
        private val events = PublishSubject.create<AdEvent>()

        override fun onAdEvent(event: ImaAdEvent) {
            events.onNext(
                when (event.type) {
                    AdEventType.LOADED -> AdEvent.Loaded
                    AdEventType.STARTED -> AdEvent.Started
                    AdEventType.PAUSED -> AdEvent.Paused
                    AdEventType.RESUMED -> AdEvent.Resumed
                    AdEventType.COMPLETED -> AdEvent.Completed
                    AdEventType.TAPPED -> AdEvent.Tapped
                    AdEventType.CLICKED -> AdEvent.Clicked
                    AdEventType.ALL_ADS_COMPLETED, null -> AdEvent.AllAdsCompleted
                }
            )
        }

        override fun subscribe(observer: Observer<in AdEvent>) = events.subscribe(observer)
    }
}
