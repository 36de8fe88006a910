/*
 * Turns a video's ad setup into an AdsInfo delivered as a Single, where subclasses implement
 * generateAdsInfo and share generateUrl. generateUrl picks a URL builder by the ad item's source,
 * builds the URL, then fills placeholders from the video, the group and the surface. A missing
 * builder gives None rather than an error.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory
import co.cytero.videoapp.util.AdsUtil
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Single

abstract class AdsPresenter {
    abstract fun generateAdsInfo(
        adsConfig: AdsConfig?,
        adsItem: AdsItem,
        video: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector
    ): Single<Optional<AdsInfo>>

    protected fun generateUrl(
        adsConfig: AdsConfig?,
        adsSource: AdsItem,
        videoItem: ImaVideoItem,
        videoGroup: ImaVideoGroup,
        surfaceConnector: IAdsSurfaceConnector
    ): Single<Optional<String>> {

        // This is null when no builder exists for this source, and the elvis below then yields
        // None instead of failing.
        val adsURLBuilder = AdsUrlBuilderFactory.adsURLBuilder(adsSource.source)

        return adsURLBuilder?.run {
            buildURL(adsConfig, adsSource, videoItem.itemAdsConfig).map {
                Some(AdsUtil.replacePlaceHolders(it, videoItem, surfaceConnector, videoGroup))
            }
        } ?: Single.just(None)
    }
}
