/*
 * Binds the featured carousel. Each bind gives the holder a new adapter over the same fixed
 * featured items and starts its auto-scroll. unbind stops the auto-scroll before letting go of the
 * holder.
 */
package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.FeaturedVideoItem

/** The featured carousel of the page. */
class FeaturedBinder(private val items: List<FeaturedVideoItem>) : VideoGroupBinder(TYPE_FEATURED) {
    private var holder: FeaturedViewHolder? = null

    override fun bind(holder: RecyclerView.ViewHolder, callbacks: InnerDiscoveryCallbacks?) {
        holder as FeaturedViewHolder
        this.holder = holder
        holder.list.adapter = DiscoverVideosAdapter(
            onClick = { callbacks?.onFeaturedVideoClick(items[it]) },
            onMore = { callbacks?.onMoreActionsClicked(items[it]) }
        ).also { it.items = items }
        // startFeaturedAutoScroll cancels any pending step first, so binding again does not run
        // two timers.
        holder.startFeaturedAutoScroll()
    }

    override fun unbind() {
        holder?.cancelFeaturedAutoScroll()
        holder = null
    }
}
