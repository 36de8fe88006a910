/*
 * Declares the cache contract for video items, channels, playlists, series data, moments and
 * subscription bundles. Most getters return nullable values for keys with nothing stored.
 * Extending Serializable lets implementations be handled with Java serialization.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable
import java.io.Serializable

interface ICacheRepository : Serializable {
    fun getItemByUid(uid: String): VideoItem?
    fun putItem(videoItem: VideoItem)
    fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>)
    fun getAllItems(): Map<String, VideoItem>
    /**
     * Stream of video items as they are stored through putItem.
     */
    fun onPutItem(): Observable<VideoItem>
    fun getChannelsByDirectoryId(directoryId: String): List<Channel>?
    fun putDirectoryChannels(directoryId: String, channels: List<Channel>)
    fun getChannelByUid(uid: String): Channel?
    fun putItem(channel: Channel)
    fun getMoments(videoUid: String): List<Moment>?
    fun putMoments(videoUid: String, moments: List<Moment>)
    /**
     * Stream of moment lists for one video, fed by putMoments and insertNewMoment.
     */
    fun onMoments(videoUid: String): Observable<List<Moment>>
    /**
     * Adds a single moment to the video's list at its timeMarker position instead of replacing the
     * whole list.
     */
    fun insertNewMoment(videoUid: String, newMoment: Moment)
    fun getChannelsItems(channelId: String): ArrayList<VideoItem>?
    fun getSeriesEpisodes(seriesUid: String): Array<Array<VideoItem>>?
    fun putSeriesExtras(seriesUid: String, extras: List<VideoItem>)
    fun getSeriesExtras(seriesUid: String): List<VideoItem>?
    fun putMovieExtras(movieUid: String, extras: List<VideoItem>)
    fun getMovieExtras(movieUid: String): List<VideoItem>?
    fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>)
    fun removeChannelItems(channelId: String)
    fun putChannels(channels: List<Channel>)
    fun getChannels(): List<Channel>
    fun getPlaylistItems(playlistId: String): List<VideoItem>?
    fun putPlaylistItems(playlistId: String, items: List<VideoItem>)

    fun setBundles(bundles: List<Subscription>)

    fun getBundles(): List<Subscription>?
}
