package co.cytero.videoapp.ui.fragment.discover

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.extenstions.find
import co.cytero.videoapp.R

/** A shelf (R.layout.item_channel_videos): the channel's title, "more", and its videos in a row. */
class ShelfViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.find(R.id.title)
    val more: View = view.find(R.id.more_action)
    val list: RecyclerView = view.find<RecyclerView>(R.id.list).apply {
        layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
    }
}
