/*
 * Wraps the header-selection listener the browse fragment installs, so that listeners registered
 * here hear each selection first and the original listener hears it after them. The set keeps
 * insertion order and ignores a listener added twice.
 */
package co.cytero.tvapp.ui

import androidx.leanback.app.HeadersSupportFragment
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter

/** The browse headers, telling listeners besides the browse screen which header is selected. */
class HeadersFragment : HeadersSupportFragment() {

    fun interface OnInterceptHeaderViewSelection {
        fun onHeaderSelected(viewHolder: RowHeaderPresenter.ViewHolder?, row: Row?)
    }

    private val interceptors = LinkedHashSet<OnInterceptHeaderViewSelection>()

    fun addOnInterceptHeaderViewSelection(listener: OnInterceptHeaderViewSelection) {
        interceptors += listener
    }

    fun removeOnInterceptHeaderViewSelection(listener: OnInterceptHeaderViewSelection) {
        interceptors -= listener
    }

    override fun setOnHeaderViewSelectedListener(listener: OnHeaderViewSelectedListener?) {
        super.setOnHeaderViewSelectedListener { viewHolder, row ->
            interceptors.toList().forEach { it.onHeaderSelected(viewHolder, row) }
            listener?.onHeaderSelected(viewHolder, row)
        }
    }
}
