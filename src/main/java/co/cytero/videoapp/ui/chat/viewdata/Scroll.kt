package co.cytero.videoapp.ui.chat.viewdata

import androidx.recyclerview.widget.RecyclerView

/** The scroll state of the chat list. */
enum class Scroll {
    IDLE, DRAGGING, SETTLING;

    companion object {
        /** The state for a RecyclerView SCROLL_STATE_* value, or null for any other. */
        fun from(recyclerViewScrollState: Int): Scroll? = when (recyclerViewScrollState) {
            RecyclerView.SCROLL_STATE_IDLE -> IDLE
            RecyclerView.SCROLL_STATE_DRAGGING -> DRAGGING
            RecyclerView.SCROLL_STATE_SETTLING -> SETTLING
            else -> null
        }
    }
}
