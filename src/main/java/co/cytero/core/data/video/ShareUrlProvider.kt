/*
 * Builds a share link by filling a string resource template with the site domain, then the channel
 * id, then the video id.
 */
package co.cytero.core.data.video

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.StringResources
import co.cytero.videoapp.R

/** The web link of a video on the site, for sharing. */
interface ShareUrlProvider {
    fun getShareUrl(entity: PlayingVideoEntity): String

    class Impl(private val stringResources: StringResources, private val baseDomain: String) : ShareUrlProvider {
        override fun getShareUrl(entity: PlayingVideoEntity): String =
            stringResources.getString(R.string.share_video_url, baseDomain, entity.channel.id.value, entity.video.id.id)
    }
}
