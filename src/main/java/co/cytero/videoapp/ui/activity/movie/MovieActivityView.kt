/*
 * Finds the details screen's views once and exposes menu and trailer clicks as Observables, while
 * the owner sets the play button's listener and text. The owner calls bindHeader and then
 * bindExtra once the details have loaded, switches the loading view, and calls clear when done.
 * Extra clicks do not go back to the owner; they go to the SelectionViewModel shared by the whole
 * activity.
 */
package co.cytero.videoapp.ui.activity.movie

import android.content.res.Configuration
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.fragment.MovieEpisodesFragment
import co.cytero.videoapp.ui.view.CyteroImageView
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The views of the details screen (fragment_movie_details): toolbar with the watch-later item,
 * header, play and trailer buttons, a series' episodes (in [fragmentManager]) and the extras.
 */
class MovieActivityView(root: View, private val fragmentManager: FragmentManager) {

    val actionBar: Toolbar = root.findViewById(R.id.toolbar)
    private val poster: CyteroImageView = root.findViewById(R.id.poster)
    private val name: TextView = root.findViewById(R.id.name)
    private val description: TextView = root.findViewById(R.id.description)
    private val playButton: Button = root.findViewById(R.id.btnPlay)
    private val trailerButton: Button = root.findViewById(R.id.btnTrailer)
    private val progress: View = root.findViewById(R.id.progress)
    private val extras: RecyclerView = root.findViewById(R.id.list)
    /**
     * Scoped to the hosting activity, so any screen in that activity that gets SelectionViewModel
     * the same way shares the selection; the cast throws if the root view's context is not a
     * FragmentActivity.
     */
    private val selection = ViewModelProvider(root.context as FragmentActivity).get(SelectionViewModel::class.java)

    private val menuSubject = PublishSubject.create<MenuItem>()
    private val trailerSubject = PublishSubject.create<Unit>()

    val menuClicks: Observable<MenuItem> = menuSubject.hide()
    val trailerClicks: Observable<Unit> = trailerSubject.hide()

    init {
        actionBar.inflateMenu(R.menu.menu_movie_details)
        actionBar.setOnMenuItemClickListener { menuSubject.onNext(it); true }
        trailerButton.setOnClickListener { trailerSubject.onNext(Unit) }
        extras.layoutManager = LinearLayoutManager(root.context)
        // Applies the orientation at construction; later changes reach the view only when the
        // owner calls updateToolbarCollapsing.
        updateToolbarCollapsing(root.resources.configuration.orientation)
    }

    fun setPlayButtonClickListener(listener: View.OnClickListener) = playButton.setOnClickListener(listener)

    fun setPlayButtonTextResId(@StringRes textId: Int) = playButton.setText(textId)

    fun bindHeader(data: HeaderViewData) {
        actionBar.title = data.item.title
        name.text = data.item.title
        description.text = data.item.description
        poster.showThumbnail(data.item.thumbnail)
        actionBar.menu.findItem(R.id.watch_later).isVisible = data.watchLaterVisible
        setWatchLaterSaved(data.watchLaterSaved)
    }

    fun setWatchLaterSaved(saved: Boolean) {
        actionBar.menu.findItem(R.id.watch_later)
            .setIcon(if (saved) R.drawable.ic_watch_later_added else R.drawable.ic_watch_later)
    }

    /** Shows the extras (a click plays one) and, for a series, its seasons and episodes. */
    fun bindExtra(item: VideoItem, channel: Channel, extras: List<VideoItem>) {
        // The trailer button shows only if at least one extra is a trailer, so an empty list hides
        // it.
        trailerButton.visibility = if (extras.any { it.isTrailer }) View.VISIBLE else View.GONE
        val videos = extras.toTypedArray()
        this.extras.adapter = object : BaseExtraAdapter(this.extras.context, videos) {
            override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // Rows are recycled, so the listener is set again on every bind; the "more" button
                // is always hidden, and a click selects the extra at that position with the item
                // as its parent.
                holder.moreActions.visibility = View.GONE
                holder.itemView.setOnClickListener { selection.selectItem(SelectedItem.selectExtra(videos, position, item)) }
            }
        }
        // Adds the episodes fragment only when the container is empty, so after a recreation or a
        // second bindExtra the existing one is kept. commitAllowingStateLoss does not throw if the
        // state has already been saved.
        if ((item.isSeries || item.hasSeries()) && fragmentManager.findFragmentById(R.id.episodes_container) == null) {
            // A series without seriesData gets an empty seasons array.
            val seasons = item.seriesData?.seasons.orEmpty().toTypedArray()
            fragmentManager.beginTransaction()
                .replace(R.id.episodes_container, MovieEpisodesFragment.newInstance(item, channel, seasons))
                .commitAllowingStateLoss()
        }
    }

    fun updateToolbarCollapsing(orientation: Int) {
        // The poster is hidden in landscape and shown for any other orientation value.
        poster.visibility = if (orientation == Configuration.ORIENTATION_LANDSCAPE) View.GONE else View.VISIBLE
    }

    fun showLoading() {
        progress.visibility = View.VISIBLE
    }

    fun hideLoading() {
        progress.visibility = View.GONE
    }

    fun clear() {
        // Detaching the adapter releases the rows and their click listeners.
        extras.adapter = null
    }
}
