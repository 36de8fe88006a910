package co.cytero.videoapp.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.videoapp.R

/** A row of an extras or episodes list: its title and its "more" button. */
class ExtraViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.title)
    val moreActions: View = view.findViewById(R.id.more_action)
}
