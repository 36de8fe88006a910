package co.cytero.common.patterns

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder

/** One kind of row of a list of [T]: it tells its items and makes and binds their holders. */
interface DelegateAdapter<T> {
    fun isMatchingType(item: Any): Boolean
    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T)
    fun onRecycled(holder: RecyclerView.ViewHolder)

    /** A delegate for the items [I] of a list of [T], whose rows inflate [getLayoutRes]. */
    abstract class BaseListItemDelegateAdapter<I : T, T, VH : BaseViewHolder<I>> : DelegateAdapter<T> {
        @LayoutRes
        abstract fun getLayoutRes(): Int

        abstract fun createViewHolder(view: View): VH

        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            createViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutRes(), parent, false))

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T) = (holder as VH).bind(item as I)

        @Suppress("UNCHECKED_CAST")
        override fun onRecycled(holder: RecyclerView.ViewHolder) = (holder as VH).unbind()
    }
}
