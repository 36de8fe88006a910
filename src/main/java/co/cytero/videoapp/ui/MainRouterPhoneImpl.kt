package co.cytero.videoapp.ui

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata

/**
 * The phone app's router. The screens it opens come with their own jobs: the details
 * (MovieInfoFragment, P3), sign-in (EmailAuthActivity) and the subscriptions list (P14); until
 * then a call only says what was asked.
 */
class MainRouterPhoneImpl(private val activity: MainActivity) : MainRouter {

    override fun showAuthScreen(from: String, closeOnBack: Boolean, requestCode: Int) {
        DPLog.d("Sign-in asked from $from (request $requestCode)")
    }

    override fun showInfo(group: VideoGroup, video: VideoItem) {
        DPLog.d("Details asked for ${video.uid}")
    }

    override fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        metadata: ContentMetadata?,
        requestCode: Int
    ) {
        DPLog.d("Subscriptions asked for channel $channelId (request $requestCode)")
    }
}
