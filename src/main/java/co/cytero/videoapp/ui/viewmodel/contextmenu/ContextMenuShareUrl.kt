/*
 * Turns a context-menu item into the share link of its video. The item's video is converted to a
 * video entity and wrapped with the playlist or channel it was shown in. That entity is handed to
 * a ShareUrlProvider, which builds the URL.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.Playlist
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import co.cytero.core.data.video.ShareUrlProvider

/** The share link of a context-menu item. */
interface ContextMenuShareUrl {
    fun getShareUrl(item: ContextVideoItem): String

    class Impl(private val shareUrlProvider: ShareUrlProvider) : ContextMenuShareUrl {
        override fun getShareUrl(item: ContextVideoItem): String {
            val video = item.videoItem.toVideoInfoEntity()
            // Only a Playlist or a Channel group is accepted; any other VideoGroup throws
            // IllegalArgumentException out of getShareUrl to its caller. A playlist keeps its item
            // wrapping, while a channel gives a plain video with the channel's ads config.
            val entity = when (val group = item.group) {
                is Playlist -> PlayingVideoEntity.PlaylistItem(video, PlaylistInfoEntity(PlaylistId(group.uid ?: ""), group.title))
                is Channel -> PlayingVideoEntity.Video(video, ChannelInfoEntity(ChannelId(group.channelId), group.title, group.adsConfig))
                else -> throw IllegalArgumentException("Unknown group $group")
            }
            return shareUrlProvider.getShareUrl(entity)
        }
    }
}
