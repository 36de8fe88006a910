/*
 * Declares no methods: Impl does all its work in its constructor. It subscribes to the ad event
 * stream and the ad error stream and pairs each item with the playback queue's latest current
 * video. Started, completed and clicked events, and every error, are passed to AdAnalytics after
 * observeOn moves the work to the io scheduler. Both subscriptions are added to the given
 * Disposables, so whoever owns that container controls how long they live.
 */
package co.cytero.core.analytics

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.PlaybackQueueController
import co.cytero.core.data.playback.ads.events.AdErrorSource
import co.cytero.core.data.playback.ads.events.AdEvent
import co.cytero.core.data.playback.ads.events.AdEventSource
import co.cytero.extenstions.rx2.Disposables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import com.gojuno.koptional.Some
import io.reactivex.Observable

/** Reports the ads' start, end, clicks and errors for the video in the queue. */
interface AdAnalyticsService {

    class Impl(
        disposable: Disposables,
        queueController: PlaybackQueueController,
        adEventSource: AdEventSource,
        adErrorSource: AdErrorSource,
        adAnalytics: AdAnalytics,
        schedulers: SchedulersSet
    ) : AdAnalyticsService {
        init {
            // The current video is optional; events that arrive while it is not Some are dropped
            // further down, so ads are only reported against a known video.
            disposable += Observable.wrap(adEventSource)
                .withLatestFrom(queueController.currentVideo)
                .observeOn(schedulers.io)
                .subscribeNoErrors { (event, video) ->
                    val name = when (event) {
                        AdEvent.Started -> "started"
                        AdEvent.Completed -> "completed"
                        AdEvent.Clicked -> "clicked"
                        else -> null
                    }
                    if (name != null && video is Some) adAnalytics.trackAdEvent(video.value, name)
                }
            // Errors are all forwarded, unlike events, as long as a current video is present.
            disposable += Observable.wrap(adErrorSource)
                .withLatestFrom(queueController.currentVideo)
                .observeOn(schedulers.io)
                .subscribeNoErrors { (error, video) -> if (video is Some) adAnalytics.trackAdError(video.value, error) }
        }
    }
}
