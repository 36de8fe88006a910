/*
 * Renders TitledItem entries of a context menu list as buttons for the shared DelegateAdapter. The
 * adapter claims items by type and inflates context_menu_item. Each TitledViewHolder shows the
 * item's icon and title and forwards clicks to the onClick given to the adapter.
 */
package co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters

import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import co.cytero.common.patterns.DelegateAdapter
import co.cytero.extenstions.find
import co.cytero.tvapp.ui.widgets.viewholders.BaseViewHolder
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem

class TitledDelegateAdapter(
    private val onClick: (TitledItem) -> Unit
) : DelegateAdapter.BaseListItemDelegateAdapter<TitledItem, ContextItem, TitledDelegateAdapter.TitledViewHolder>() {

    override fun getLayoutRes() = R.layout.context_menu_item

    override fun isMatchingType(item: Any) = item is TitledItem

    override fun createViewHolder(view: View) = TitledViewHolder(view, onClick)

    class TitledViewHolder(
        view: View,
        private val onClick: (TitledItem) -> Unit
    ) : BaseViewHolder<TitledItem>(view) {

        private val button: Button = view.find(R.id.button)

        override fun bind(item: TitledItem) {
            // The icon goes in the left compound slot, sized to the drawable's own bounds.
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, item.iconId), null, null, null)
            button.setText(item.title)
            button.setOnClickListener { onClick.invoke(item) }
        }

        override fun unbind() {
            // Clearing the listener stops a recycled holder from still reporting the item it was
            // last bound to.
            button.setOnClickListener(null)
        }
    }
}
