/*
 * Holds the videos of one horizontal row. Setting items redraws the whole row. Each card reports
 * only its position through the two callbacks, so the owner maps that position to its own list.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.VideoItem
import co.cytero.extenstions.find
import co.cytero.videoapp.R

/** The video cards of a shelf or of the featured carousel: a click plays or opens, "more" opens the menu. */
class DiscoverVideosAdapter(
    private val onClick: (position: Int) -> Unit,
    private val onMore: (position: Int) -> Unit
) : RecyclerView.Adapter<DiscoverVideosAdapter.Holder>() {

    var items: List<VideoItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_discover_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = items[position].title
        // bindingAdapterPosition is read when the click happens, so it reflects moves made after
        // the bind. While the holder is being removed it is NO_POSITION (-1), and the callbacks
        // receive that value.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
        holder.more.setOnClickListener { onMore(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.find(R.id.title)
        val more: View = view.find(R.id.more_action)
    }
}
