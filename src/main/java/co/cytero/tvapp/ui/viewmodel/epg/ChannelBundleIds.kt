package co.cytero.tvapp.ui.viewmodel.epg

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId

/** The bundles that unlock a channel; [purchased] goes to the bundles screen as its product ids. */
data class ChannelBundleIds(
    val bundleIds: List<BundleId>,
    val purchased: List<BundleId>,
    val channelId: EpgChannelId
)
