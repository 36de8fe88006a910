package co.cytero.videoapp.ads

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.ads.presenters.VastAdsPresenter
import co.cytero.videoapp.ads.presenters.VmapAdsPresenter
import co.cytero.videoapp.data.DataProvider
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

/** The ads of the legacy player. */
interface IAdsManager {
    fun onUiEvent(event: UIEvent)

    /** Calls back with the ads of [video] in [videoGroup] (null: none). */
    fun generateAdsInfo(video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, callback: (AdsInfo?) -> Unit)

    class Impl(
        private val userIdProvider: UserIdProvider,
        private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor
    ) : IAdsManager {
        override fun onUiEvent(event: UIEvent) {
            DPLog.d("Ads manager: ui event $event")
        }

        // The channel's enabled ads config wins over the site's; a VMAP source is handed on as its
        // URL, any other is wrapped in a VMAP document. Without a config, or on an error, the
        // content plays without ads.
        override fun generateAdsInfo(video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, callback: (AdsInfo?) -> Unit) {
            val adsConfig = (videoGroup as? Channel)?.adsConfig?.takeIf { it.isEnabled }
                ?: DataProvider.getInstance().consumer?.adsConfig?.takeIf { it.isEnabled }
            if (adsConfig == null) {
                callback(null)
                return
            }
            val presenter = if (adsConfig.source.isVmap) VmapAdsPresenter(urlPlaceholdersProcessor, userIdProvider)
                else VastAdsPresenter(urlPlaceholdersProcessor, userIdProvider)
            presenter.generateAdsInfo(adsConfig, adsConfig.source, video, videoGroup, surfaceConnector)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback(it.toNullable()) }, {
                    DPLog.e(it, "Ads info can't be made")
                    callback(null)
                })
        }
    }
}
