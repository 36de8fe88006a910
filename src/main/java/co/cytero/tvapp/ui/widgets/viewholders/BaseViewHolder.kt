package co.cytero.tvapp.ui.widgets.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row holder that binds one item and lets it go again. */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)

    open fun unbind() {}
}
