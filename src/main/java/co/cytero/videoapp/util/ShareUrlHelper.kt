package co.cytero.videoapp.util

import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import co.cytero.core.CoreApplication
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R

/** Shares the site link of a movie's or a series' details through the system chooser. */
object ShareUrlHelper {

    @JvmStatic
    fun shareSeriesDetails(fragment: Fragment, channel: Channel, movie: VideoItem) =
        share(fragment, R.string.share_series_url, channel, movie)

    @JvmStatic
    fun shareMovieDetails(fragment: Fragment, channel: Channel, movie: VideoItem) =
        share(fragment, R.string.share_movie_url, channel, movie)

    private fun share(fragment: Fragment, @StringRes format: Int, channel: Channel, movie: VideoItem) {
        val url = fragment.getString(format, CoreApplication.config.getBaseDomain(), channel.channelId, movie.uid)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        fragment.startActivity(Intent.createChooser(intent, movie.title))
    }
}
