package co.cytero.videoapp.ads

import co.cytero.core.util.DPLog
import com.pelrotec.common.ads.UserIdProvider
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

/** The ads of the legacy player. */
interface IAdsManager {
    fun onUiEvent(event: UIEvent)

    class Impl(
        private val userIdProvider: UserIdProvider,
        private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor
    ) : IAdsManager {
        override fun onUiEvent(event: UIEvent) {
            DPLog.d("Ads manager: ui event $event")
        }
    }
}
