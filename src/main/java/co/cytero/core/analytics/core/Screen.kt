/*
 * Names and properties of screens for ScreenAnalytics. The three objects carry no properties;
 * MovieInfo and SeriesInfo carry title, videoId and channelId.
 */
package co.cytero.core.analytics.core

/** A screen the user goes to, as the analytics name it. */
sealed class Screen(val name: String, val properties: Map<String, String> = emptyMap()) {
    object Epg : Screen("epg")
    object Subscription : Screen("subscription")
    object Playback : Screen("playback")
    /**
     * A class rather than an object, so each movie gets its own instance with its own properties.
     */
    class MovieInfo(title: String, uid: String, channelId: String) :
        Screen("movie_info", mapOf("title" to title, "videoId" to uid, "channelId" to channelId))
    class SeriesInfo(title: String, uid: String, channelId: String) :
        Screen("series_info", mapOf("title" to title, "videoId" to uid, "channelId" to channelId))
}
