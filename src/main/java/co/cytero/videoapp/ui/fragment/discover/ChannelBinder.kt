/*
 * Binds one channel's shelf. bind wires the title and "more" to the channel's details and gives
 * the row a fresh DiscoverVideosAdapter seeded with the last items. It then asks the host to load,
 * and the host's subscription comes back through setLoading and its results through showItems.
 * Because items outlive the holder, a shelf that is bound again shows its last loaded videos at
 * once. unbind ends the subscription and drops the view references.
 */
package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import io.reactivex.disposables.Disposable

/** A channel's shelf. The host loads its videos (showOrRequestChannel) and hands them to [showItems]. */
class ChannelBinder(val channel: Channel) : VideoGroupBinder(TYPE_SHELF) {

    var items: List<VideoItem> = emptyList()
        private set
    private var holder: ShelfViewHolder? = null
    private var adapter: DiscoverVideosAdapter? = null
    private var loading: Disposable? = null

    override fun bind(holder: RecyclerView.ViewHolder, callbacks: InnerDiscoveryCallbacks?) {
        holder as ShelfViewHolder
        this.holder = holder
        holder.title.text = channel.title
        holder.title.setOnClickListener { callbacks?.onChannelDetailsClick(channel) }
        holder.more.setOnClickListener { callbacks?.onChannelDetailsClick(channel) }
        adapter = DiscoverVideosAdapter(
            onClick = { callbacks?.sendChannelSelected(channel, it) },
            onMore = { callbacks?.onMoreActionsClicked(channel, it) }
        ).also { it.items = items }
        holder.list.adapter = adapter
        // Holders are reused across shelves, so clearing first stops an earlier channel's listener
        // from asking for that channel's videos when this row scrolls.
        holder.list.clearOnScrollListeners()
        holder.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                callbacks?.loadMoreVideosIfNeeded(recyclerView, channel)
            }
        })
        callbacks?.showOrRequestChannel(channel, holder, this)
    }

    /** The host's subscription to this channel's videos, ended when the shelf is unbound. */
    fun setLoading(disposable: Disposable) {
        // A shelf keeps at most one load, so a new subscription ends the one before it.
        loading?.dispose()
        loading = disposable
    }

    fun showItems(items: List<VideoItem>) {
        this.items = items
        // While the shelf is unbound, adapter is null and only items are kept, ready for the next
        // bind.
        adapter?.items = items
    }

    override fun unbind() {
        loading?.dispose()
        loading = null
        holder?.list?.clearOnScrollListeners()
        holder = null
        adapter = null
    }
}
