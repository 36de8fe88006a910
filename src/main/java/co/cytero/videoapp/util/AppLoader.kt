/*
 * Turns the extras of a launching Intent into a single navigation action on the Callback.
 * handleOnStartAction first reads contentType and ids, resolves a channel and at most one content
 * item from the injected cache repository, and keeps an item only if it belongs to that channel.
 * It then dispatches by priority: an EPG tab when epgId is present, then a playlist position, then
 * the channel-scoped content. Each call ends in exactly one Callback action or onFailed. Every
 * branch except the missing-channel one then asks the callback to remove the extras it read.
 */
package co.cytero.videoapp.util

import android.content.Intent
import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Category
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.SeriesVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.DataProvider
import javax.inject.Inject

/**
 * Keeps no per-intent state in fields: the callback, data provider and repository are shared, and
 * all lookup results live in locals of handleOnStartAction.
 */
class AppLoader(val callback: Callback) {
    val mData = DataProvider.getInstance()

    init {
        // Sets cacheRepository through the app's dependency component; any handleOnStartAction
        // call before this injection would throw UninitializedPropertyAccessException on the
        // lateinit field.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    @Inject
    lateinit var cacheRepository: ICacheRepository

    /**
     * Works in two passes over contentType: the first decides what channelId means, and the second
     * fetches the item for videoId or seriesId and checks its channel. Dispatch afterwards does
     * not look at contentType, except to recognise a bare "channel".
     */
    fun handleOnStartAction(intent: Intent) {
        val contentType = intent.getStringExtra("contentType")
        val videoId = intent.getStringExtra("videoId")
        val showDetails = intent.getBooleanExtra("show_details", false)
        val epgId = intent.getStringExtra("epgId")
        val channelId = intent.getStringExtra("channelId")
        var channel: Channel? = null
        var episode: VideoItem? = null
        var video: VideoItem? = null
        var liveEvent: VideoItem? = null
        var movie: VideoItem? = null
        var series: SeriesVideoItem? = null
        var playListId: String? = null
        var epgChannelId: String? = null

        when (contentType) {
            "epg" -> {
                // For EPG, channelId is only handed on to selectEpg and is never looked up as a
                // channel.
                epgChannelId = channelId
            }
            "playlist" -> {
                playListId = channelId
            }
            "video", "series", "episode", "live", "movie", "channel" -> {
                // A null channelId or an unknown uid leaves channel null, which later routes to
                // onFailed unless an epgId or playlist id took over.
                channel = channelId?.let { cacheRepository.getChannelByUid(it) }
            }
        }

        when (contentType) {
            "video" -> {
                // The item is kept only when its channels list contains the resolved channel's
                // channelId; a null channels list makes the `== true` check false. Example:
                // channels ["a","b"] with channelId "b" keeps it, while "c" leaves video null and
                // ends in onFailed.
                video = videoId?.let {
                    cacheRepository.getItemByUid(it)?.let {
                        video: VideoItem ->
                        if (video.channels?.contains(channel?.channelId) == true) {
                            video
                        } else {
                            null
                        }
                    }
                }
            }

            "series" -> {
                // Series use the seriesId extra rather than videoId. A cached item that is not a
                // SeriesVideoItem becomes null through the safe cast, and membership is checked
                // against channel.id, not channelId.
                series = intent.getStringExtra("seriesId")?.let { cacheRepository.getItemByUid(it)
                        as? SeriesVideoItem }?.let {
                    series: SeriesVideoItem ->
                    if (series.channelItemIds?.contains(channel?.id) == true) {
                        series
                    } else {
                        null
                    }
                }
            }

            "episode" -> {
                episode = videoId?.let {
                    cacheRepository.getItemByUid(it)?.let {
                        episode: VideoItem ->
                        if (episode.channels?.contains(channel?.channelId) == true) {
                            episode
                        } else {
                            null
                        }
                    }
                }
            }

            "live" -> {
                liveEvent = videoId?.let {
                    cacheRepository.getItemByUid(it)?.let {
                        liveEvent: VideoItem ->
                        if (liveEvent.channels?.contains(channel?.channelId) == true) {
                            liveEvent
                        } else {
                            null
                        }
                    }
                }
            }

            "movie" -> {
                movie = videoId?.let {
                    cacheRepository.getItemByUid(it)?.let {
                        movie: VideoItem ->
                        if (movie.channels?.contains(channel?.channelId) == true) {
                            movie
                        } else {
                            null
                        }
                    }
                }
            }
        }



        // epgId wins over any contentType. The search looks only at left menu items of type "epg",
        // casts each tab to Category, and passes the index of the tab whose id equals epgId.
        if (epgId != null) {
            val leftMenuItems = mData.consumer.leftMenuItems
            for (leftMenuItem in leftMenuItems) {
                if ("epg" == leftMenuItem.type) {
                    for (pos in 0 until leftMenuItem.tabs.size) {
                        if ((leftMenuItem.tabs[pos] as Category).id == epgId) {
                            callback.selectEpg(leftMenuItem, pos, epgId, epgChannelId)
                            callback.removeExtras("epgId", "channelId")
                            // Returning here skips the onFailed below, which runs only when no tab
                            // matched.
                            return
                        }
                    }
                }
            }
            callback.onFailed()
            callback.removeExtras("epgId", "channelId")
        } else if (playListId != null) {

            // The index counts ads too, because indexOfFirst runs over the full list and only
            // skips ads when matching. Example: items [ad, A, B] with videoId B gives index 2. A
            // missing item calls onFailed inside the block but still yields true, so onFailed
            // below fires only when the playlist itself is null.
            val playlistFound = cacheRepository.getPlaylistItems(playListId)?.let {
                val index = it.indexOfFirst { item ->
                    !item.isAds && item.uid == videoId
                }
                if (index >= 0) {
                    callback.onPlaylistSelected(playListId, index)
                    true

                } else {
                    callback.onFailed()
                    true
                }
            } ?: false
            if (!playlistFound) callback.onFailed()
            callback.removeExtras("contentType", "channelId", "videoId")
        } else if (channel == null) {
            // Extras are left in place in this branch.
            callback.onFailed()
        } else {
            // Only the item that matches contentType can be set, so the check order video, movie,
            // episode, series, live decides nothing. A video only selects its channel and keeps
            // videoId.
            if (video != null) {
                callback.selectChannel(channel)
            } else if (movie != null) {
                if (showDetails) {
                    callback.openMovieOrSeriesDetails(movie, channel)
                } else {
                    callback.selectMovie(movie, channel)
                }
                callback.removeExtras("videoId")
            } else if (episode != null) {
                var foundEpisode = false
                // Resolves the parent series from episodeData.seriesUid, then its seasons, and
                // searches every season for the episode's uid. Example: seasons [[e1,e2],[e3]]
                // with episode e3 calls selectEpisode with the second season and index 0.
                episode.episodeData?.seriesUid?.let {
                    cacheRepository.getItemByUid(it)
                }?.let { seriesItem ->
                    seriesItem.uid?.let {
                        cacheRepository.getSeriesEpisodes(it)?.let { seasons ->
                            seasons.forEach { season ->
                                season.forEachIndexed { index, video ->
                                    if (video.uid == episode.uid) {
                                        // The resolved channel is set on the series item before it
                                        // goes to the callback.
                                        seriesItem.channel = channel
                                        callback.selectEpisode(season, index, seriesItem)
                                        foundEpisode = true
                                        // Leaves the getSeriesEpisodes lambda, which ends both
                                        // loops after the first match.
                                        return@let
                                    }
                                }
                            }
                        }
                    }

                }
                // Covers a missing series uid, series item, season list or matching episode.
                if (!foundEpisode) {
                    callback.onFailed()
                }
                callback.removeExtras("videoId")
            } else if (series != null) {
                callback.openMovieOrSeriesDetails(series, channel)
                callback.removeExtras("seriesId")
            } else if (liveEvent != null) {
                // privateChatId is read straight from the intent and passed through, and may be
                // null.
                callback.selectLiveEvent(channel, liveEvent, intent.getStringExtra("privateChatId"))
                callback.removeExtras("videoId")
            } else if ("channel" == contentType) {
                // "channel" carries no content item, so it opens the channel's details.
                callback.openChannelDetails(channel.channelId)
            } else {
                callback.onFailed()
            }

            // Runs after every channel-scoped outcome, including onFailed.
            callback.removeExtras("contentType", "channelId")
        }
    }


    /**
     * Receives the result of handleOnStartAction synchronously on the calling thread; each call
     * invokes exactly one of the action methods or onFailed, plus any number of removeExtras
     * calls.
     */
    interface Callback {
        fun onPlaylistSelected(playlistId: String?, startPosition: Int)
        fun onFailed()
        fun openChannelDetails(channelId: String?)
        fun selectEpg(leftMenuItem: LeftMenuItem, tabIndex: Int, epgUid: String?, epgChannelUid: String?)
        fun openMovieOrSeriesDetails(videoItem: VideoItem?, channel: Channel?)
        fun removeExtras(vararg keys: String?)
        fun selectChannel(channel: Channel?)
        fun selectMovie(videoItem: VideoItem?, channel: Channel?)
        fun selectEpisode(videoItemsArray: Array<VideoItem>?, index: Int, seriesByEpisode: VideoItem?)
        fun selectLiveEvent(channel: Channel?, video: VideoItem?, privateChatId: String?)
    }
}
