package co.cytero.videoapp.ui

import android.content.Intent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.ui.activity.movie.MovieInfoFragment
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata

/**
 * The phone app's router. It opens the details (MovieInfoFragment), sign-in (EmailAuthActivity)
 * and the subscriptions list (SubscriptionsActivity).
 */
class MainRouterPhoneImpl(private val activity: MainActivity) : MainRouter {

    override fun showAuthScreen(from: String, closeOnBack: Boolean, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, EmailAuthActivity::class.java).putExtra(EmailAuthActivity.EXTRA_FROM, from), requestCode)
    }

    /** The details of a movie or series, in the channel it is shown in. */
    override fun showInfo(group: VideoGroup, video: VideoItem) {
        (group as? Channel ?: video.channel)?.let { MovieInfoFragment.show(activity, it, video) }
    }

    override fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        metadata: ContentMetadata?,
        requestCode: Int
    ) {
        SubscriptionsActivity.show(activity, BundleArgs(bundleIds, null, productIds, EpgChannelId(channelId), metadata), requestCode)
    }
}
