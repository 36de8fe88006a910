/*
 * Turns ad events and ad errors of the playing video into tracker calls, each tagged with the
 * video id and the channel id.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.data.entity.PlayingVideoEntity

/** The ads played before or within a video. */
interface AdAnalytics {
    fun trackAdEvent(video: PlayingVideoEntity, event: String)
    fun trackAdError(video: PlayingVideoEntity, error: Throwable)

    class Impl(private val tracker: Tracker) : AdAnalytics {
        // The event name gets the "ad_" prefix, so "started" is reported as "ad_started".
        override fun trackAdEvent(video: PlayingVideoEntity, event: String) =
            tracker.track("ad_$event", mapOf("videoId" to video.video.id.id, "channelId" to video.channel.id.value))

        override fun trackAdError(video: PlayingVideoEntity, error: Throwable) =
            tracker.track("ad_error", mapOf("videoId" to video.video.id.id, "channelId" to video.channel.id.value,
                "error" to (error.message ?: error.javaClass.simpleName)))
    }
}
