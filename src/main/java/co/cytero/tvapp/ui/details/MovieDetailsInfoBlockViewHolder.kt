/*
 * Fills the movie details info block from a MovieInfo and an optional progress state. A full bind
 * sets every text field, the poster, the play label, button visibility, focus and click listeners.
 * A payload bind only changes the watch-later button's visibility or icon. Play and trailer clicks
 * go to RowPresenter's item-clicked listener, while watch-later clicks go to the callback that the
 * presenter passes in. Each value view is shown or hidden together with its label or cell.
 */
package co.cytero.tvapp.ui.details

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.RowPresenter

import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter.Companion.WATCH_LATER_ACTIVE
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter.Companion.WATCH_LATER_INVISIBLE
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter.Companion.WATCH_LATER_NOT_ACTIVE
import co.cytero.tvapp.ui.details.MovieDetailsInfoBlockPresenter.Companion.WATCH_LATER_VISIBLE
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.view.CyteroImageView

class MovieDetailsInfoBlockViewHolder(view: View, private val onWatchLaterClicked: (VideoItem) -> Unit): RowPresenter.ViewHolder(view) {

    private val mRoot = view.find<ViewGroup>(R.id.root)
    private val mPoster = view.find<CyteroImageView>(R.id.poster)
    private val mName = view.find<TextView>(R.id.name)
    private val mGenre = view.find<TextView>(R.id.genre)
    private val mYear = view.find<TextView>(R.id.year)
    private val mRating = view.find<TextView>(R.id.rating)
    private val mRatingCell = view.find<View>(R.id.rating_cell)
    private val mDuration = view.find<TextView>(R.id.duration)
    private val mDescription = view.find<TextView>(R.id.description)
    private val mDirectedByLabel = view.find<TextView>(R.id.directedByLabel)
    private val mDirectedBy = view.find<TextView>(R.id.directedBy)
    private val mCreatedByLabel = view.find<TextView>(R.id.createdByLabel)
    private val mCreatedBy = view.find<TextView>(R.id.createdBy)
    private val mStarringLabel = view.find<TextView>(R.id.starringLabel)
    private val mStarring = view.find<TextView>(R.id.starring)
    private val mBtnPlay = view.find<Button>(R.id.btnPlay)
    private val mBtnTrailer = view.find<Button>(R.id.btnTrailer)
    private val mBtnWatchLater = view.find<ImageButton>(R.id.btnWatchLater)
    /**
     * Both icons are loaded once per holder, so payload updates can swap them without loading them
     * again.
     */
    private val watchLaterDrawable = ContextCompat.getDrawable(mRoot.context, R.drawable.ic_watch_later)
    private val watchLaterActiveDrawable = ContextCompat.getDrawable(mRoot.context, R.drawable.ic_watch_later_active)

    /**
     * The known payloads are checked one by one in a fixed order, and unknown ones are ignored. If
     * VISIBLE and INVISIBLE are both present, the hide runs last; if ACTIVE and NOT_ACTIVE are
     * both present, NOT_ACTIVE runs last.
     */
    fun bind(item: MovieInfo, progressState: IProgressState?, payloads: List<Any>) {
        if (payloads.isNotEmpty()) {
            if (payloads.contains(WATCH_LATER_VISIBLE)) mBtnWatchLater.show()
            if (payloads.contains(WATCH_LATER_INVISIBLE)) mBtnWatchLater.hide()
            if (payloads.contains(WATCH_LATER_ACTIVE)) updateWatchLaterState(true)
            if (payloads.contains(WATCH_LATER_NOT_ACTIVE)) updateWatchLaterState(false)
        } else {
            bind(item, progressState)
        }
    }

    fun bind(item: MovieInfo, progressState: IProgressState?) {
        val video = item.video
        mName.text = video.title

        val movie = video.movieData
        // Genres are joined with " | ", so ["Drama", "Crime"] becomes "Drama | Crime". Null
        // movieData or a null genre list hides the field.
        refreshField(mGenre, movie?.genres?.let { TextUtils.join(" | ", it) })
        // A year of zero or below counts as missing and hides the field.
        refreshField(mYear, movie?.releaseYear?.takeIf { it > 0 }?.toString())
        refreshField(mRating, movie?.mpaa, mRatingCell)
        refreshField(mDuration,
            video.mContentDetails?.mDurationInSec?.takeIf {
                it > 0 }?.let { view.resources.getString(R.string.movie_duration, (it/60).toString()) }
        )
        refreshField(mDescription, video.description)
        refreshField(mDirectedBy, movie?.directors?.let { TextUtils.join(", ", it) }, mDirectedByLabel)
        refreshField(mCreatedBy, movie?.creators?.let { TextUtils.join(", ", it) }, mCreatedByLabel)
        refreshField(mStarring, movie?.cast?.let { TextUtils.join(", ", it) }, mStarringLabel)

        // Series use poster; everything else uses moviePoster.
        mPoster.showThumbnail(if (video.isSeries) video.poster else video.moviePoster)

        // Unfinished progress takes priority and shows resume. A null or finished state falls
        // through to play_series when hasSeries is true, otherwise play_movie.
        if (progressState != null && !progressState.isFinished) mBtnPlay.setText(R.string.resume)
        else if (video.hasSeries) mBtnPlay.setText(R.string.play_series)
        else mBtnPlay.setText(R.string.play_movie)

        mBtnPlay.setVisible(item.isPlayButtonVisible)
        mBtnTrailer.setVisible(item.isTrailerButtonVisible)
        // On a full bind the watch-later button shows only for movies; later payloads can still
        // change it.
        mBtnWatchLater.setVisible(item.video.isMovie)

        // The root is made focusable only when neither the play nor the trailer button is shown,
        // and focus is requested on every full bind.
        mRoot.isFocusable = !item.isTrailerButtonVisible && !item.isPlayButtonVisible
        mRoot.requestFocus()

        // Listeners are set again on each full bind so that they capture the current video. The
        // clicked button is passed as the view and the video as the item.
        mBtnPlay.setOnClickListener {
            onItemViewClickedListener.onItemClicked(this, mBtnPlay, this, video)
        }
        mBtnTrailer.setOnClickListener {
            onItemViewClickedListener.onItemClicked(this, mBtnTrailer, this, video)
        }
        mBtnWatchLater.setOnClickListener {
            onWatchLaterClicked.invoke(item.video)
        }
    }

    private fun updateWatchLaterState(active: Boolean) {
        mBtnWatchLater.setImageDrawable(if (active) watchLaterActiveDrawable else watchLaterDrawable)
    }

    /**
     * A null or empty value hides the value view and any related label or cell; any other value
     * shows both. The text is assigned even when the views end up hidden.
     */
    private fun refreshField(valueView: TextView, value: String?, relatedView: View? = null) {
        valueView.text = value
        val visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        valueView.visibility = visibility
        relatedView?.visibility = visibility
    }
}
