/*
 * Builds a VAST ad result by zipping the generated tag URL with a user id, putting the id into the
 * URL and wrapping it in a VMAP document of linear ad breaks. buildXml chooses the break offsets,
 * and appendOffset writes one AdBreak per offset into the shared StringBuilder.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

class VastAdsPresenter(
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val userIdProvider: UserIdProvider
) : AdsPresenter() {
    override fun generateAdsInfo(
        adsConfig: AdsConfig?,
        adsItem: AdsItem,
        video: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector
    ): Single<Optional<AdsInfo>> {
        // zip waits for both the URL and the user id, so an error from either fails the result,
        // while a missing URL gives None.
        return Single.zip(
            generateUrl(adsConfig, adsItem,video, videoGroup, surfaceConnector),
            userIdProvider.provideId(),
            BiFunction { adsUrlOptional, userId ->
                if (adsUrlOptional is Some) {
                    val placeholders = mapOf(UrlPlaceholder.UserId to userId)

                    Some(VastAdsInfo(buildXml(adsConfig, urlPlaceholdersProcessor.process(adsUrlOptional.value, placeholders), video)))
                } else {
                    None
                }
            })
    }

    // Wraps the ad tag URL into a VMAP document with one ad break per offset
    private fun buildXml(adsConfig: AdsConfig?, url: String, video: ImaVideoItem): String {
        val xml = StringBuilder()

        xml.append("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">")
        if (adsConfig != null) {
            val offsets = video.itemAdsConfig?.adsOverride?.offsets
            // Per-video override offsets win when they are non-empty, or when the config has no
            // offsets; otherwise the config offsets are used. If the config list is empty and the
            // video has no override, adsOffsets is null and the VMAP gets no breaks.
            val adsOffsets = if (adsConfig.offsets.isEmpty() || (offsets?.isNotEmpty() == true)) {
                offsets
            } else {
                adsConfig.offsets
            }

            adsOffsets?.forEach { offset ->
                val offsetRepresentation = when {
                    // Offsets are seconds: anything below 1 becomes "start", and anything else
                    // becomes HH:MM:SS.000, so 3725 gives 01:02:05.000.
                    offset < 1 -> "start"
                    else -> "%02d:%02d:%02d.000".format(
                        TimeUnit.SECONDS.toHours(offset.toLong()),
                        (offset.toLong() % 3600) / 60,
                        offset.toLong() % 60
                    )
                }

                appendOffset(xml, offsetRepresentation, url)
            }
        } else {
            // Without a config, a single break at "start" is emitted.
            appendOffset(xml, "start", url)
        }

        xml.append("</vmap:VMAP>")

        return xml.toString()
    }

    private fun appendOffset(stringBuilder: StringBuilder, offsetRepresentation: String, url: String) {
        stringBuilder.append(buildString {
            append("<vmap:AdBreak ")
            append("timeOffset=\"$offsetRepresentation\" breakType=\"linear\">")
            append("<vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\">")
            // CDATA keeps characters such as & in the URL from being parsed as XML markup.
            append("<vmap:AdTagURI templateType=\"vast3\"><![CDATA[$url]]></vmap:AdTagURI>")
            append("</vmap:AdSource></vmap:AdBreak>")
        })
    }
}
