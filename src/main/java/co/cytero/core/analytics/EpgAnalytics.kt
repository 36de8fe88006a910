/*
 * Sends one event per watched channel, carrying the channel id and the watched time as a decimal
 * string.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker

/** Live channels watched in the EPG guide. */
interface EpgAnalytics {
    fun trackChannelWatched(channelId: String, watchedTime: Long)

    class Impl(private val tracker: Tracker) : EpgAnalytics {
        override fun trackChannelWatched(channelId: String, watchedTime: Long) =
            tracker.track("epg_channel_watched", mapOf("channelId" to channelId, "watchedTime" to watchedTime.toString()))
    }
}
