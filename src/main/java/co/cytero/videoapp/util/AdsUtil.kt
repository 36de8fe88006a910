/*
 * Fills an ad URL by building a map from placeholder to value, then replacing each placeholder's
 * text in the URL. The player size always goes in. The video's fields go in only when the item is
 * a VideoItem, and the group's only when it is a Channel or a Playlist. Any placeholder not in the
 * map is left in the URL unchanged.
 */
package co.cytero.videoapp.util

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.Playlist
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import tv.powr.core.data.playback.url.UrlPlaceholder

/** The legacy player's ad URLs. */
object AdsUtil {

    /**
     * Fills the placeholders of [url] that the video, its channel (or playlist) and the player's
     * size tell; the user id is left for the presenters.
     */
    @JvmStatic
    fun replacePlaceHolders(url: String, videoItem: ImaVideoItem, surfaceConnector: IAdsSurfaceConnector, videoGroup: ImaVideoGroup): String {
        // A mutable map, so that the type checks below can add entries.
        val values = mutableMapOf(
            UrlPlaceholder.PlayerWidth to surfaceConnector.getVideoPlayerWidth().toString(),
            UrlPlaceholder.PlayerHeight to surfaceConnector.getVideoPlayerHeight().toString()
        )
        if (videoItem is VideoItem) {
            // Null fields become empty strings, so their placeholders are removed from the URL
            // rather than left in it.
            values[UrlPlaceholder.VideoUid] = videoItem.uid ?: ""
            values[UrlPlaceholder.VideoTitle] = videoItem.title ?: ""
            values[UrlPlaceholder.VideoDescription] = videoItem.description ?: ""
            values[UrlPlaceholder.VideoCategory] = videoItem.categoryName ?: ""
            values[UrlPlaceholder.VideoExternalId] = videoItem.sourceUid ?: ""
            values[UrlPlaceholder.VideoDuration] = (videoItem.duration / 1000).toString()
        }
        // A Channel fills its lower-cased id and its name. A Playlist fills only the name, so the
        // channel-id placeholder stays in the URL. Any other group adds nothing.
        when (videoGroup) {
            is Channel -> {
                values[UrlPlaceholder.ChannelIdLowerCased] = videoGroup.channelId.lowercase()
                values[UrlPlaceholder.ChannelName] = videoGroup.title
            }
            is Playlist -> values[UrlPlaceholder.ChannelName] = videoGroup.title
        }
        // Each placeholder is replaced at every place it occurs, one entry after another in the
        // map's insertion order.
        return values.entries.fold(url) { result, (placeholder, value) ->
            result.replace(placeholder.value, value)
        }
    }
}
