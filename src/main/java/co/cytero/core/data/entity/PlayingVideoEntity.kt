package co.cytero.core.data.entity

import android.os.Parcelable
import co.cytero.core.data.chat.SecretChatKey
import kotlinx.parcelize.Parcelize

/**
 * One entry of the playback queue: the video and the channel or playlist it is played from. The
 * kind tells how it is shown, which ads it gets and what the menus offer.
 */
sealed class PlayingVideoEntity : Parcelable {
    abstract val video: VideoInfoEntity
    abstract val channel: VideoGroupEntity

    val title: String get() = video.title

    @Parcelize
    data class Video(override val video: VideoInfoEntity, override val channel: ChannelInfoEntity) : PlayingVideoEntity()

    @Parcelize
    data class Movie(override val video: VideoInfoEntity, override val channel: ChannelInfoEntity) : PlayingVideoEntity()

    @Parcelize
    data class Episode(
        override val video: VideoInfoEntity,
        val series: SeriesInfoEntity,
        override val channel: ChannelInfoEntity
    ) : PlayingVideoEntity()

    @Parcelize
    data class LiveEvent(
        override val video: VideoInfoEntity,
        override val channel: ChannelInfoEntity,
        val secretChatKey: SecretChatKey?
    ) : PlayingVideoEntity()

    @Parcelize
    data class LiveChannel(override val video: VideoInfoEntity, override val channel: ChannelInfoEntity) : PlayingVideoEntity()

    @Parcelize
    data class Extra(override val video: VideoInfoEntity, override val channel: ChannelInfoEntity) : PlayingVideoEntity()

    @Parcelize
    data class Trailer(override val video: VideoInfoEntity, override val channel: ChannelInfoEntity) : PlayingVideoEntity()

    @Parcelize
    data class PlaylistItem(override val video: VideoInfoEntity, override val channel: PlaylistInfoEntity) : PlayingVideoEntity()
}
