/*
 * Builds the player media item for a video URL, and adds an ad tag URI when ads are given; with no
 * ads the tag is null.
 */
package co.cytero.core.data.playback

import android.net.Uri
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.video.UrlData
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.util.Util

interface MediaItemWrapperFactory {
    fun create(urlData: UrlData, ads: VmapAds?): MediaItemWrapper

    class Impl : MediaItemWrapperFactory {
        override fun create(urlData: UrlData, ads: VmapAds?): MediaItemWrapper {
            val mediaItem = MediaItem.Builder()
                .setUri(urlData.url.value)
                .setAdTagUri(
                    if (ads != null) getAdsTagUri(ads)
                    else null
                )
                .build()
            return MediaItemWrapper.Impl(mediaItem)
        }

        private fun getAdsTagUri(ads: VmapAds): Uri {
            // A URL ad source is parsed as given, while inline XML is wrapped in a data URI typed
            // text/xml, so both forms fit the URI that the builder takes.
            return when (ads) {
                is VmapAds.Url -> Uri.parse(ads.url)
                is VmapAds.Xml -> Util.getDataUriForString("text/xml", ads.xml)
            }
        }
    }
}
