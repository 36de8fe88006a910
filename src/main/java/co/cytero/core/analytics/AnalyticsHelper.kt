/*
 * Static entry points, callable from Java through @JvmStatic, that send screen views, progress,
 * completion and playback failure events to the app component's tracker.
 */
package co.cytero.core.analytics

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.analytics.core.Screen
import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication

/** Reports from screens to analytics, through the app's trackers. */
object AnalyticsHelper {

    /**
     * Looked up on first use, so the application and its component must exist by the first
     * tracking call.
     */
    private val tracker: Tracker by lazy { CyteroApplication.getInstance().appComponent.tracker() }

    /**
     * Builds a new ScreenAnalytics.Impl on each call; the impl holds nothing but the tracker.
     */
    @JvmStatic
    fun goingToScreen(screen: Screen) = ScreenAnalytics.Impl(tracker).trackScreen(screen)

    /** The title to report for an item without one. */
    @JvmStatic
    fun logNullTitle(uid: String?): String {
        // Logs the missing title as an error and returns an empty string for the caller to use
        // instead.
        DPLog.e("No title for item $uid")
        return ""
    }

    /**
     * Positions and durations go out as decimal strings, because tracker properties are all
     * strings.
     */
    @JvmStatic
    fun videoPlayingInProgress(position: Long) = tracker.track("video_progress", mapOf("position" to position.toString()))

    @JvmStatic
    fun videoPlayingCompleted(position: Long, duration: Long) =
        tracker.track("video_completed", mapOf("position" to position.toString(), "duration" to duration.toString()))

    @JvmStatic
    fun failedPlayback(video: VideoItem, channel: Channel, reason: FailedReason) {
        // The reason is sent as the enum constant's name, for example "PRIVATE".
        tracker.track("playback_failed", mapOf("videoId" to video.uid.toString(), "channelId" to channel.channelId.toString(), "reason" to reason.name))
    }
}
