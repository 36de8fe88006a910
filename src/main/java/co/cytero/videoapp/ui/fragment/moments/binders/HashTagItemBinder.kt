package co.cytero.videoapp.ui.fragment.moments.binders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.ui.fragment.moments.entities.HashtagViewItem

/** Makes the view of one chip; the caller adds it to [container]. */
interface HashTagItemBinder<T : HashtagViewItem> {
    fun bind(viewItem: T, context: Context, container: ViewGroup): View

    interface OnClickListener {
        fun onClick(item: HashtagViewItem)
    }
}
