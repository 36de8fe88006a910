package co.cytero.videoapp.ui

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata

/** The home screen's navigation: sign-in, an item's details and the purchase of its bundles. */
interface MainRouter : IRouter {

    /** Opens the sign-in screen; its result comes back to [requestCode]. */
    fun showAuthScreen(from: String, closeOnBack: Boolean, requestCode: Int)

    fun showInfo(group: VideoGroup, video: VideoItem)

    fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        metadata: ContentMetadata?,
        requestCode: Int
    )
}
