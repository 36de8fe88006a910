package co.cytero.videoapp.ui

import android.app.Activity
import android.content.Intent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.tvapp.ui.DetailsActivity
import co.cytero.tvapp.ui.activity.BundlesActivity
import co.cytero.tvapp.ui.auth.SignInActivity

/**
 * The TV app's router. It is built in the activity's constructor, before the activity has a
 * context, so it only keeps the reference and uses it when called.
 */
class MainRouterTVImpl(private val activity: Activity) : MainRouter {

    override fun showAuthScreen(from: String, closeOnBack: Boolean, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, SignInActivity::class.java).putExtra(SignInActivity.EXTRA_FROM, from), requestCode)
    }

    /** Movies and series open their details page; other items have none. */
    override fun showInfo(group: VideoGroup, video: VideoItem) {
        val type = when {
            video.isMovie -> VideoItem.TYPE_MOVIE
            video.isSeries -> VideoItem.TYPE_SERIES
            else -> return
        }
        activity.startActivity(Intent(activity, DetailsActivity::class.java)
            .putExtra("channel", group as Channel)
            .putExtra("itemType", type)
            .putExtra("item", video))
    }

    /** The channel is an EPG channel: the only caller is the EPG page. */
    override fun showSubscriptionScreen(
        bundleIds: List<BundleId>,
        productIds: List<BundleId>,
        channelId: String,
        metadata: ContentMetadata?,
        requestCode: Int
    ) {
        BundlesActivity.show(activity, BundleArgs(bundleIds, null, productIds, EpgChannelId(channelId), metadata), requestCode)
    }
}
