/*
 * Formats a details link from a string resource, using the base domain, the channel id and the
 * movie uid. The link is then handed to the system chooser as plain text, with the movie's title
 * as the chooser's title. The two details methods differ only in which format resource they pass.
 */
package co.cytero.videoapp.util

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R

/** Shares site links through the system chooser: a movie's or a series' details, or any link. */
object ShareUrlHelper {

    @JvmStatic
    fun shareSeriesDetails(fragment: Fragment, channel: Channel, movie: VideoItem) =
        share(fragment, R.string.share_series_url, channel, movie)

    @JvmStatic
    fun shareMovieDetails(fragment: Fragment, channel: Channel, movie: VideoItem) =
        share(fragment, R.string.share_movie_url, channel, movie)

    /**
     * The format resource must take its three arguments in this order: domain, channel id, uid.
     * requireContext throws when the fragment is not attached.
     */
    private fun share(fragment: Fragment, @StringRes format: Int, channel: Channel, movie: VideoItem) =
        shareLink(fragment.requireContext(), fragment.getString(format, CoreApplication.config.getBaseDomain(), channel.channelId, movie.uid), movie.title)

    fun shareLink(context: Context, url: String, title: CharSequence?) {
        // Only the URL is shared. The title is shown on the chooser and is not added to the shared
        // text.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(intent, title))
    }
}
