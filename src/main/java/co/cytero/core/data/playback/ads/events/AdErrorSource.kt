/*
 * Bridges the IMA ad-error listener to an Observable of the errors it reports.
 */
package co.cytero.core.data.playback.ads.events

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.subjects.PublishSubject

/**
 * Hears the IMA SDK's ad errors and hands them on.
 */
interface AdErrorSource : AdErrorEvent.AdErrorListener, ObservableSource<Throwable> {

    class Impl : AdErrorSource {
        /**
         * A PublishSubject keeps nothing, so an observer gets only the errors raised while it is
         * subscribed.
         */
        private val errors = PublishSubject.create<Throwable>()

        override fun onAdError(event: AdErrorEvent) = errors.onNext(event.error)

        override fun subscribe(observer: Observer<in Throwable>) = errors.subscribe(observer)
    }
}
