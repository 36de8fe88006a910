package co.cytero.videoapp.ads

import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.presenters.AdsInfo
import com.pelrotec.common.ads.UserIdProvider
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

        // No ads presenter is in the build yet: the content plays without ads.
        override fun generateAdsInfo(video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, callback: (AdsInfo?) -> Unit) {
            callback(null)
        }
    }
}
