/*
 * Describes what the player should play and carries it across Android Parcels: a list of videos
 * with a start index, a channel with an optional start video, or a playlist with a start position.
 * The companion's factory methods turn API models into entities, building one ChannelInfoEntity
 * per call and giving it to every item they wrap. Each subclass writes its fields in a fixed
 * order, and its CREATOR reads them back in that same order, so writer and reader must always
 * change together.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.os.Parcel
import android.os.Parcelable
import co.cytero.core.api.model.Channel as ChannelModel
import co.cytero.core.api.model.Playlist as PlaylistModel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.SeriesId
import co.cytero.core.data.entity.SeriesInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.toVideoInfoEntity

sealed class PlaybackArgs : Parcelable {

    /**
     * position is meant as an index into videos, but nothing here checks that it is in range, and
     * an empty list is accepted as is.
     */
    data class Videos(val videos: List<PlayingVideoEntity>, val position: Int) : PlaybackArgs() {
        companion object CREATOR : Parcelable.Creator<Videos> {

            /**
             * readParcelable returns a nullable type, so the list it builds is cast to a non-null
             * list, which needs the unchecked suppression.
             */
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Videos = Videos(
                videos = MutableList(parcel.readInt()) {
                    // The reader takes the count first and then reads exactly that many items,
                    // mirroring writeToParcel.
                    parcel.readParcelable<PlayingVideoEntity>(Videos::class.java.classLoader)
                } as List<PlayingVideoEntity>,
                position = parcel.readInt()
            )

            override fun newArray(size: Int): Array<Videos?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count goes first so the reader knows how many items follow; two videos at
            // position 1 are written as 2, item, item, 1.
            parcel.writeInt(videos.size)
            videos.forEach {
                parcel.writeParcelable(it, flags)
            }
            parcel.writeInt(position)
        }
    }

    data class Channel(val channel: ChannelInfoEntity, val startVideoId: VideoId?) : PlaybackArgs() {
        companion object CREATOR : Parcelable.Creator<Channel> {

            override fun createFromParcel(parcel: Parcel): Channel = Channel(
                channel = ChannelInfoEntity.CREATOR.createFromParcel(parcel),
                startVideoId = when (parcel.readInt()) {
                    // A 0 flag means no start video was written, and any other value means a
                    // VideoId follows.
                    0 -> null
                    else -> VideoId.CREATOR.createFromParcel(parcel)
                }
            )

            override fun newArray(size: Int): Array<Channel?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The order is channel fields, then a presence flag, then the VideoId only when the
            // flag is 1; a null start writes just the channel and 0.
            channel.writeToParcel(parcel, flags)
            startVideoId.let {
                when (it) {
                    null -> parcel.writeInt(0)
                    else -> {
                        parcel.writeInt(1)
                        it.writeToParcel(parcel, flags)
                    }
                }
            }
        }
    }
    data class Playlist(val playlist: PlaylistInfoEntity, val startPosition: Int) : PlaybackArgs() {
        companion object CREATOR : Parcelable.Creator<Playlist> {

            override fun createFromParcel(parcel: Parcel): Playlist = Playlist(
                playlist = PlaylistInfoEntity.CREATOR.createFromParcel(parcel),
                startPosition = parcel.readInt()
            )

            override fun newArray(size: Int): Array<Playlist?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // startPosition goes after the playlist fields, matching the read order in
            // createFromParcel.
            playlist.writeToParcel(parcel, flags)
            parcel.writeInt(startPosition)
        }
    }

    companion object {
        /**
         * The channel is converted once, keyed by channelId, and each item becomes a Video sharing
         * that ChannelInfoEntity; an empty list gives an empty Videos with the given position.
         */
        @JvmStatic fun createVideo(videos: List<VideoItem>, position: Int, channel: ChannelModel) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map { PlayingVideoEntity.Video(it.toVideoInfoEntity(), channelInfo) }
            },
            position
        )

        /**
         * A single video is wrapped as a one-item list that starts at position 0.
         */
        @JvmStatic fun createVideo(video: VideoItem, channel: ChannelModel): Videos = createVideo(
            listOf(video),
            0,
            channel = channel
        )

        /**
         * A movie is always a one-item list that starts at position 0.
         */
        @JvmStatic fun createMovie(video: VideoItem, channel: ChannelModel) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                listOf(PlayingVideoEntity.Movie(video.toVideoInfoEntity(), channelInfo))
            },
            0
        )

        /**
         * JvmOverloads gives Java callers versions with and without privateChatId, and the id
         * becomes a SecretChatKey only when it is not null.
         */
        @JvmOverloads
        @JvmStatic fun createLiveEvent(
            video: VideoItem,
            channel: ChannelModel,
            privateChatId: String? = null
        ) = createLiveEventInternal(
            listOf(video to privateChatId),
            0,
            channel = channel
        )

        /**
         * Each video travels paired with its optional chat id, so every LiveEvent can get its own
         * key.
         */
        private fun createLiveEventInternal(
            videos: List<Pair<VideoItem, String?>>,
            position: Int,
            channel: ChannelModel
        ) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map {
                    PlayingVideoEntity.LiveEvent(
                        it.first.toVideoInfoEntity(),
                        channelInfo,
                        it.second?.let { id -> SecretChatKey(id) },
                    )
                }
            },
            position
        )

        /**
         * This list form never attaches a chat key, passing null for every event.
         */
        @JvmStatic fun createLiveEvent(videos: List<VideoItem>, position: Int, channel: ChannelModel) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map { PlayingVideoEntity.LiveEvent(it.toVideoInfoEntity(), channelInfo, null) }
            },
            position
        )

        /**
         * Every episode gets an equal SeriesInfoEntity built from the series item, and a null
         * series title becomes an empty string.
         */
        @JvmStatic fun createEpisode(videos: List<VideoItem>, position: Int, channel: ChannelModel, series: VideoItem) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map {
                    PlayingVideoEntity.Episode(
                        it.toVideoInfoEntity(),
                        SeriesInfoEntity(
                            id = SeriesId(series.uid),
                            title = series.title.orEmpty(),
                            description = series.description
                        ),
                        channelInfo
                    )
                }
            },
            position
        )

        /**
         * Here the ChannelId is built from channel.code rather than channelId, and a null
         * startVideoId stays null.
         */
        @JvmStatic fun createChannel(channel: ChannelModel, startVideoId: String?) = Channel(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.code), channel.title, channel.adsConfig) },
            startVideoId?.let { VideoId(it) }
        )

        /**
         * The playlist must have a non-null uid, because the !! throws otherwise; playback starts
         * at position 0.
         */
        @JvmStatic fun createPlaylist(
            playlist: PlaylistModel
        ) = Playlist(
            playlist = PlaylistInfoEntity(PlaylistId(playlist.uid!!), playlist.title),
            startPosition = 0
        )

        /**
         * Only the id is known here, so the title is left empty.
         */
        @JvmStatic fun createPlaylist(playlistId: String, startPosition: Int) = Playlist(
            playlist = PlaylistInfoEntity(PlaylistId(playlistId), ""),
            startPosition = startPosition
        )

        @JvmStatic fun createExtra(
            videos: List<VideoItem>,
            position: Int,
            channel: ChannelModel
        ) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map { PlayingVideoEntity.Extra(it.toVideoInfoEntity(), channelInfo) }
            },
            position
        )

        /**
         * Delegates to the list form with a single item at position 0.
         */
        @JvmStatic fun createExtra(video: VideoItem, channel: ChannelModel) = createExtra(listOf(video), 0, channel)

        /**
         * Each item becomes a Trailer that shares the one converted channel.
         */
        @JvmStatic fun createTrailer(videos: List<VideoItem>, position: Int, channel: ChannelModel) = Videos(
            channel.let { channel -> ChannelInfoEntity(ChannelId(channel.channelId), channel.title, channel.adsConfig) }.let { channelInfo ->
                videos.map { PlayingVideoEntity.Trailer(it.toVideoInfoEntity(), channelInfo) }
            },
            position
        )

        /**
         * Delegates to the list form with a single item at position 0.
         */
        @JvmStatic fun createTrailer(video: VideoItem, channel: ChannelModel) = createTrailer(listOf(video), 0, channel)
    }
}
