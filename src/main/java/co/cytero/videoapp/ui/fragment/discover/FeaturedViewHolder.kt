/*
 * Holds the carousel's horizontal list and a Runnable that posts itself again to step the list
 * forward. Starting cancels before posting, so at most one step is pending, and cancelling removes
 * it.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.find
import co.cytero.videoapp.R

/** The featured carousel (R.layout.inc_featured); it moves on by one item every few seconds. */
class FeaturedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val list: RecyclerView = view.find<RecyclerView>(R.id.list).apply {
        layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    }

    private val autoScroll = object : Runnable {
        override fun run() {
            val count = list.adapter?.itemCount ?: 0
            if (count > 1) {
                val current = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // The carousel wraps to the start after the last item: with 4 items, it goes from
                // position 3 to 0.
                list.smoothScrollToPosition((current + 1) % count)
            }
            // It posts again even with one item or none, so the timer keeps running until it is
            // cancelled.
            list.postDelayed(this, AUTO_SCROLL_MS)
        }
    }

    fun startFeaturedAutoScroll() {
        cancelFeaturedAutoScroll()
        // The first step comes AUTO_SCROLL_MS (5 seconds) after starting, not at once.
        list.postDelayed(autoScroll, AUTO_SCROLL_MS)
    }

    fun cancelFeaturedAutoScroll() {
        list.removeCallbacks(autoScroll)
    }

    private companion object {
        const val AUTO_SCROLL_MS = 5000L
    }
}
