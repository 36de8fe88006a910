/*
 * Holds fetched video items, channels, playlists, series episodes, extras, moments and
 * subscription bundles in in-memory maps. Item and channel keys are lowercased on both put and
 * get, while every other map matches its key exactly. Each putItem call for a video item pushes
 * onto a replaying subject, and each putMoments call, including the one inside insertNewMoment,
 * pushes a uid and list pair that onMoments filters per video. Entries stay until overwritten or,
 * for channel items, removed.
 */
package co.cytero.common.cache

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import javax.inject.Inject

class CacheRepository @Inject constructor() : ICacheRepository {
    private var bundles: List<Subscription>? = null
    private val items = mutableMapOf<String, VideoItem>()
    private val playlistItems = mutableMapOf<String, List<VideoItem>>()
    private val channels = mutableMapOf<String, Channel>()
    private val directoryChannels = mutableMapOf<String, List<Channel>>()
    /**
     * Unlike the other list maps, these lists grow with each addChannelsItems call instead of
     * being replaced.
     */
    private val channelsItems = mutableMapOf<String, MutableList<VideoItem>>()
    private val seriesEpisodesItems = mutableMapOf<String, List<List<VideoItem>>>()
    private val seriesExtras = mutableMapOf<String, List<VideoItem>>()
    private val moviesExtras = mutableMapOf<String, List<VideoItem>>()
    private val moments = mutableMapOf<String, List<Moment>>()
    @Transient
    private val momentsChangedSubject = PublishSubject.create<Pair<String, List<Moment>>>()
    private var allChannels: List<Channel> = emptyList()
    @Transient
    private val putItemSubject = BehaviorSubject.create<VideoItem>()

    /**
     * Lowercases with the default locale to match putItem, so "ABC" and "abc" find the same item.
     */
    override fun getItemByUid(uid: String) = items[uid.lowercase(Locale.getDefault())]


    override fun getChannelsByDirectoryId(directoryId: String): List<Channel>? =
        directoryChannels[directoryId]

    override fun getChannelByUid(uid: String) = channels[uid.lowercase(Locale.getDefault())]

    override fun putItem(videoItem: VideoItem) {
        items[videoItem.uid.lowercase(Locale.getDefault())] = videoItem
        // A BehaviorSubject replays its latest value, so a new onPutItem subscriber first receives
        // the most recently put item.
        putItemSubject.onNext(videoItem)
    }

    override fun putItem(channel: Channel) {
        channels[channel.channelId.lowercase(Locale.getDefault())] = channel
    }

    override fun putSeriesEpisodes(seriesUid: String, episodes: Array<Array<VideoItem>>) {
        seriesEpisodesItems[seriesUid] = episodes.map { it.toList() }.toList()
    }

    override fun putDirectoryChannels(directoryId: String, channels: List<Channel>) {
        directoryChannels[directoryId] = channels
    }

    override fun putMoments(videoUid: String, moments: List<Moment>) {
        this.moments[videoUid] = moments
        momentsChangedSubject.onNext(videoUid to moments)
    }

    /**
     * Returns the live backing map, not a copy, keyed by lowercased uid, so it reflects later
     * puts.
     */
    override fun getAllItems() = items

    override fun onPutItem(): Observable<VideoItem> =
        putItemSubject

    override fun getMoments(videoUid: String): List<Moment>? {
        return moments[videoUid]
    }

    override fun onMoments(videoUid: String): Observable<List<Moment>> =
        momentsChangedSubject.startWith(Observable.defer {
            Observable.fromIterable(listOfNotNull(this.getMoments(videoUid)?.let { videoUid to it }))
        }).filter { it.first.equals(videoUid) }.map { it.second }

    override fun insertNewMoment(videoUid: String, newMoment: Moment) {
        // Works on a copy so the stored list is replaced rather than mutated, and putMoments can
        // emit the change.
        val momentsList = ArrayList<Moment>()
        moments[videoUid]?.let {
            momentsList.addAll(it)
        }
        var index = 0
        // Stops at the first later timeMarker, so with markers 10, 20, 30 a new 20 lands at index
        // 2, after the existing 20.
        for (moment in momentsList) {
            if (moment.timeMarker > newMoment.timeMarker) {
                break
            }
            index++
        }

        // With no later moment, index equals the size and the moment is appended; a missing list
        // gives a one-element list.
        if (index < momentsList.size) {
            momentsList.add(index, newMoment)
        } else
            momentsList.add(newMoment)

        putMoments(videoUid, momentsList)
    }

    /**
     * Copies the stored list so callers can change the result without changing the cache.
     */
    override fun getChannelsItems(channelId: String): ArrayList<VideoItem>? {
        return channelsItems[channelId]
            ?.let {
                ArrayList(it)
            }
    }

    /**
     * Builds fresh arrays on each call, because the rows are stored as lists.
     */
    override fun getSeriesEpisodes(seriesUid: String): Array<Array<VideoItem>>? =
        seriesEpisodesItems[seriesUid]?.map { it.toTypedArray() }?.toTypedArray()

    override fun putSeriesExtras(seriesUid: String, extras: List<VideoItem>) {
        seriesExtras[seriesUid] = extras
    }

    override fun getSeriesExtras(seriesUid: String): List<VideoItem>? = seriesExtras[seriesUid]

    override fun putMovieExtras(movieUid: String, extras: List<VideoItem>) {
        moviesExtras[movieUid] = extras
    }

    override fun getMovieExtras(movieUid: String): List<VideoItem>? = moviesExtras[movieUid]

    override fun addChannelsItems(channelId: String, items: ArrayList<out VideoItem>) {
        // Appends without dropping duplicates, then stores each item by uid, which also emits it
        // on onPutItem.
        channelsItems.getOrPut(channelId) { mutableListOf() }.addAll(items)
        items.forEach {
            putItem(it)
        }
    }

    override fun removeChannelItems(channelId: String) {
        channelsItems.remove(channelId)
    }

    override fun putChannels(channels: List<Channel>) {
        allChannels = channels
    }

    override fun getChannels(): List<Channel> {
        return allChannels
    }

    override fun getPlaylistItems(playlistId: String): List<VideoItem>? =
        playlistItems[playlistId]


    override fun putPlaylistItems(playlistId: String, items: List<VideoItem>) {
        playlistItems[playlistId] = items
    }

    override fun setBundles(bundles: List<Subscription>) {
        this.bundles = bundles
    }

    override fun getBundles(): List<Subscription>? {
        return bundles
    }
}
