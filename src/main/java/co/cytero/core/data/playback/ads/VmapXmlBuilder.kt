package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.data.entity.PlayingVideoEntity
import java.util.concurrent.TimeUnit

interface VmapXmlBuilder {
    /**
     * A VMAP document with one linear break per offset, each asking the VAST tag adsUrl.
     */
    fun buildVmapXml(adsConfig: AdsConfig, playingEntity: PlayingVideoEntity, adsUrl: String): String
}

/**
 * Offsets are the video's own override when it has one, else the config's; an offset under one
 * second is the preroll ("start"), others are hh:mm:ss.000.
 */
class VmapXmlBuilderImpl : VmapXmlBuilder {
    override fun buildVmapXml(adsConfig: AdsConfig, playingEntity: PlayingVideoEntity, adsUrl: String): String {
        val override = playingEntity.video.adsInfo.adsConfig?.adsOverride?.offsets
        val offsets = if (!override.isNullOrEmpty()) override else adsConfig.offsets
        return buildString {
            append("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">")
            offsets.forEach { offset ->
                val time = if (offset < 1) "start" else "%02d:%02d:%02d.000".format(
                    TimeUnit.SECONDS.toHours(offset.toLong()), (offset % 3600) / 60, offset % 60
                )
                append("<vmap:AdBreak timeOffset=\"$time\" breakType=\"linear\">")
                append("<vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\">")
                append("<vmap:AdTagURI templateType=\"vast3\"><![CDATA[$adsUrl]]></vmap:AdTagURI>")
                append("</vmap:AdSource></vmap:AdBreak>")
            }
            append("</vmap:VMAP>")
        }
    }
}
