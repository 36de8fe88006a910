/*
 * Turns IMA ad events into the app's AdEvent and publishes them to observers through one subject.
 */
package co.cytero.core.data.playback.ads.events

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject
import com.google.ads.interactivemedia.v3.api.AdEvent as ImaAdEvent

/**
 * Hears the IMA SDK's ad events and hands on those the app follows as its AdEvent.
 */
interface AdEventSource : AdEventListener, ObservableSource<AdEvent> {

    class Impl : AdEventSource {
        /**
         * A PublishSubject: observers see only the events raised after they subscribe.
         */
        private val events = PublishSubject.create<AdEvent>()

        override fun onAdEvent(event: ImaAdEvent) {
            // The when gives the matching AdEvent object. A null type gives null, and ?.let then
            // publishes nothing.
            when (event.type) {
                AdEventType.STARTED -> AdEvent.Started
                AdEventType.PAUSED -> AdEvent.Paused
                AdEventType.RESUMED -> AdEvent.Resumed
                AdEventType.COMPLETED -> AdEvent.Completed
                AdEventType.TAPPED -> AdEvent.Tapped
                AdEventType.CLICKED -> AdEvent.Clicked
                null -> null
            }?.let(events::onNext)
        }

        /**
         * Subscribing goes straight to the subject, so every observer shares the same stream.
         */
        override fun subscribe(observer: Observer<in AdEvent>) = events.subscribe(observer)
    }
}
