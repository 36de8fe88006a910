package co.cytero.videoapp.ui.fragment.discover

import androidx.recyclerview.widget.RecyclerView

/**
 * One row of the discover page. [type] is the row's view type: 1 and 3 are shelves of videos, 2
 * is the featured carousel.
 */
abstract class VideoGroupBinder(@JvmField val type: Int) {
    /** Shows the row in [holder]; [callbacks] is null once the page is cleared. */
    abstract fun bind(holder: RecyclerView.ViewHolder, callbacks: InnerDiscoveryCallbacks?)

    /** The row left its holder. */
    abstract fun unbind()

    /** The page is gone. */
    open fun dispose() = unbind()

    companion object {
        const val TYPE_SHELF = 1
        const val TYPE_FEATURED = 2
    }
}
