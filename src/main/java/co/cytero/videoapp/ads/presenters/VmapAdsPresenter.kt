/*
 * Produces a VMAP ad result by zipping the tag URL from the shared generateUrl with a user id. The
 * id is put into the URL, and the URL is then passed on as it is, not embedded in a generated
 * document.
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
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

class VmapAdsPresenter(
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
        // Both Singles must succeed, and if no URL builder matched the source, the result is None
        // whatever the user id is.
        return Single.zip(
            generateUrl(adsConfig, adsItem, video, videoGroup, surfaceConnector),
            userIdProvider.provideId(),
            BiFunction { adsUrlOptional, userId ->
                if (adsUrlOptional is Some) {
                    // The user id is filled in here, after generateUrl's own placeholder pass,
                    // because it arrives from a separate Single.
                    val placeholders = mapOf(UrlPlaceholder.UserId to userId)

                    Some(
                        VmapAdsInfo(
                            urlPlaceholdersProcessor.process(
                                adsUrlOptional.value,
                                placeholders
                            )
                        )
                    )
                } else {
                    None
                }
            })
    }
}
