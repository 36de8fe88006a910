/*
 * Wires a search card's view to its view model. bind makes a click report this item and follows
 * the selected stream on the main thread.
 */
package co.cytero.core.ui.viewmodel.search.items

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.search.SearchItem
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable

/** A search result card: its click, and whether it shows as selected. */
object SearchListItemBase {

    interface View {
        fun setOnClick(onClick: () -> Unit)
        fun setSelected(selected: Boolean)

        open class Impl(protected val view: android.view.View) : View {
            // Replaces any earlier listener, so binding again leaves a single callback.
            override fun setOnClick(onClick: () -> Unit) = view.setOnClickListener { onClick() }

            override fun setSelected(selected: Boolean) {
                view.isSelected = selected
            }
        }
    }

    interface ViewModel<T : SearchItem, V : View> {
        fun bind(view: V, onItemClick: (T) -> Unit)

        open class Impl<T : SearchItem, V : View>(
            protected val searchItem: T,
            private val selected: Observable<Boolean>,
            private val schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel<T, V> {

            override fun bind(view: V, onItemClick: (T) -> Unit) {
                view.setOnClick { onItemClick(searchItem) }
                // The subscription belongs to the view model and stops only when the view model is
                // disposed, so each further bind adds another one.
                this += selected.observeOn(schedulers.main).subscribeNoErrors { view.setSelected(it) }
            }
        }
    }
}
