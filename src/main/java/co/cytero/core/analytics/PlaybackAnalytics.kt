/*
 * Impl maps each playback outcome to one named tracker event through a shared private track
 * helper. The helper always sends the video's id and title and the channel's id and title, plus
 * any extra pairs for that event. Numbers such as load time, playing time, duration and position
 * go out as decimal strings; a load failure sends the enum constant's name.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.analytics.entity.LoadVideoErrorType
import co.cytero.core.data.entity.VideoGroupEntity
import co.cytero.core.data.entity.VideoInfoEntity

/** What happens to a played video; times are in milliseconds. */
interface PlaybackAnalytics {
    fun trackVideoLoadFailed(video: VideoInfoEntity, channel: VideoGroupEntity, type: LoadVideoErrorType)
    fun trackVideoLoaded(video: VideoInfoEntity, channel: VideoGroupEntity, loadedAfter: Long)
    fun trackLiveEventWatched(video: VideoInfoEntity, channel: VideoGroupEntity, playingTime: Long)
    fun trackVideoWatched(video: VideoInfoEntity, channel: VideoGroupEntity, playingTime: Long, duration: Long, position: Long)
    fun trackVideoSkipped(video: VideoInfoEntity, channel: VideoGroupEntity)
    fun trackVideoEnded(video: VideoInfoEntity, channel: VideoGroupEntity)
    fun trackShare(video: VideoInfoEntity, channel: VideoGroupEntity)

    class Impl(private val tracker: Tracker) : PlaybackAnalytics {

        // The extra pairs are added after the base four. Because Map plus keeps the right-hand
        // entry, a key repeated in more would replace the base value.
        private fun track(event: String, video: VideoInfoEntity, channel: VideoGroupEntity, vararg more: Pair<String, String>) =
            tracker.track(event, mapOf(
                "videoId" to video.id.id, "videoTitle" to video.title,
                "channelId" to channel.id.value, "channelTitle" to channel.title
            ) + more)

        // For example, type GeoBlocked sends the reason "GeoBlocked".
        override fun trackVideoLoadFailed(video: VideoInfoEntity, channel: VideoGroupEntity, type: LoadVideoErrorType) =
            track("video_load_failed", video, channel, "reason" to type.name)

        override fun trackVideoLoaded(video: VideoInfoEntity, channel: VideoGroupEntity, loadedAfter: Long) =
            track("video_loaded", video, channel, "loadedAfter" to loadedAfter.toString())

        override fun trackLiveEventWatched(video: VideoInfoEntity, channel: VideoGroupEntity, playingTime: Long) =
            track("live_event_watched", video, channel, "playingTime" to playingTime.toString())

        // With playingTime 30000, duration 600000 and position 45000, these three strings are sent
        // alongside the base four.
        override fun trackVideoWatched(video: VideoInfoEntity, channel: VideoGroupEntity, playingTime: Long, duration: Long, position: Long) =
            track("video_watched", video, channel, "playingTime" to playingTime.toString(),
                "duration" to duration.toString(), "position" to position.toString())

        // Skipped, ended and shared events carry only the base four properties.
        override fun trackVideoSkipped(video: VideoInfoEntity, channel: VideoGroupEntity) = track("video_skipped", video, channel)

        override fun trackVideoEnded(video: VideoInfoEntity, channel: VideoGroupEntity) = track("video_ended", video, channel)

        override fun trackShare(video: VideoInfoEntity, channel: VideoGroupEntity) = track("video_shared", video, channel)
    }
}
