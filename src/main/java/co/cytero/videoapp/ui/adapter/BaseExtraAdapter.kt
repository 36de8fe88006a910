/*
 * Inflates an item_extra row for each video and sets only its title. The array is fixed at
 * construction, so the item count and positions stay as given.
 */
package co.cytero.videoapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R

/** Lists [videos] (extras or a season's episodes) by title; subclasses add the clicks. */
open class BaseExtraAdapter(private val context: Context, val videos: Array<VideoItem>) :
    RecyclerView.Adapter<ExtraViewHolder>() {

    /**
     * Passes the parent for layout params but does not attach, because RecyclerView attaches rows
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExtraViewHolder(LayoutInflater.from(context).inflate(R.layout.item_extra, parent, false))

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        holder.title.text = videos[position].title
    }

    override fun getItemCount() = videos.size
}
