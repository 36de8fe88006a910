/*
 * Builds lists whose rows come from a loader that returns a network result. The factory's view
 * model runs the loader on the io scheduler, gives the outcome to the view on the main thread and
 * scrolls after each success. The view fills the adapter and shows the empty or error text. Rows
 * report choices through the adapter's subject, which the view exposes as itemSelected.
 */
package co.cytero.core.ui.viewmodels

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.rx2.SwapDisposable
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/** A list loaded from the backend: its rows, adapter, view and view model. */
object BaseList {

    enum class ScrollDirection { First, Last }

    /** A row; [bind] gets the item and the callback that reports a choice made in the row. */
    abstract class ViewHolder<T, S>(parent: ViewGroup, @LayoutRes layout: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
        /**
         * Called on each binding of a recycled row, so it must set every field the row shows.
         */
        abstract fun bind(item: T, onItemSelected: (S) -> Unit)
        /**
         * Called when the row is recycled, before it gets another item.
         */
        abstract fun unbind()
    }

    class Adapter<T, S : Any>(private val createViewHolder: (ViewGroup) -> ViewHolder<T, S>) :
        RecyclerView.Adapter<ViewHolder<T, S>>() {
        private val items = mutableListOf<T>()
        /**
         * One subject for all rows; each row gets its onNext as the choice callback.
         */
        val itemSelected = PublishSubject.create<S>()

        fun setItems(newItems: List<T>) {
            items.clear()
            items.addAll(newItems)
            // Redraws every row, since the old and new lists are not compared.
            notifyDataSetChanged()
        }

        fun addItem(item: T) {
            items.add(item)
            // Only the new last position is announced, so the existing rows keep their state.
            notifyItemInserted(items.size - 1)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createViewHolder(parent)

        override fun onBindViewHolder(holder: ViewHolder<T, S>, position: Int) =
            holder.bind(items[position], itemSelected::onNext)

        override fun onViewRecycled(holder: ViewHolder<T, S>) = holder.unbind()
    }

    interface View<T, S : Any> {
        val itemSelected: Observable<S>
        fun setItems(items: List<T>)
        fun addItem(item: T)
        fun showError()
        fun scroll(direction: ScrollDirection, animate: Boolean)

        /**
         * [container] is the RecyclerView, or holds it as R.id.list (and may hold a TextView
         * R.id.list_message for the empty and error texts).
         */
        class Impl<T, S : Any>(
            container: android.view.View,
            private val emptyText: String,
            private val errorText: String,
            stackFromEnd: Boolean,
            private val adapter: Adapter<T, S>
        ) : View<T, S> {
            // A container that is itself the RecyclerView is used directly; otherwise the list is
            // looked up by R.id.list.
            private val list: RecyclerView = container as? RecyclerView ?: container.findViewById(R.id.list)
            // Null when there is no message view; showMessage then does nothing.
            private val message: TextView? = container.findViewById(R.id.list_message)

            init {
                // When stackFromEnd is set, the list fills from the bottom.
                list.layoutManager = LinearLayoutManager(container.context).also { it.stackFromEnd = stackFromEnd }
                list.adapter = adapter
            }

            override val itemSelected: Observable<S> = adapter.itemSelected

            override fun setItems(items: List<T>) {
                adapter.setItems(items)
                // An empty list shows emptyText. A list with rows hides the message, because it
                // passes an empty string.
                showMessage(if (items.isEmpty()) emptyText else "")
            }

            override fun addItem(item: T) {
                adapter.addItem(item)
                // Adding a row hides any empty or error text.
                showMessage("")
            }

            override fun showError() = showMessage(errorText)

            override fun scroll(direction: ScrollDirection, animate: Boolean) {
                // With no rows there is no position to scroll to, so the call is skipped.
                if (adapter.itemCount == 0) return
                // Example: with 5 rows, Last scrolls to position 4.
                val position = if (direction == ScrollDirection.First) 0 else adapter.itemCount - 1
                if (animate) list.smoothScrollToPosition(position) else list.scrollToPosition(position)
            }

            private fun showMessage(text: String) {
                message?.text = text
                message?.setVisible(text.isNotEmpty())
            }
        }
    }

    interface ViewModel<T> : Disposable {
        /** Loads the items again and shows them, or the error. */
        fun refresh()
        fun addItem(item: T)
        fun scroll(direction: ScrollDirection, animate: Boolean = false)
    }

    interface Factory {
        /** A list over [view] filled by [loader], scrolled to [scrollOnLoad] after each load. */
        fun <T, S : Any> createList(
            view: View<T, S>,
            loader: () -> Single<NetworkResult<List<T>>>,
            scrollOnLoad: ScrollDirection
        ): ViewModel<T>

        class Impl(private val schedulers: SchedulersSet) : Factory {
            override fun <T, S : Any> createList(
                view: View<T, S>,
                loader: () -> Single<NetworkResult<List<T>>>,
                scrollOnLoad: ScrollDirection
            ): ViewModel<T> = object : BaseViewModel(), ViewModel<T> {
                // Added to the view model, so disposing the view model also disposes the running
                // load.
                private val load = SwapDisposable().also { plusAssign(it) }

                // Each call runs a fresh Single from loader(). An Error result and a failed Single
                // both end in showError, which leaves the old rows in place.
                override fun refresh() = load.set {
                    loader()
                        .subscribeOn(schedulers.io)
                        .observeOn(schedulers.main)
                        .subscribe({ result ->
                            when (result) {
                                is NetworkResult.Success -> {
                                    view.setItems(result.data)
                                    // Scrolls without animation once the items are set, so the
                                    // target row is in view at once.
                                    view.scroll(scrollOnLoad, false)
                                }
                                is NetworkResult.Error -> view.showError()
                            }
                        }, { view.showError() })
                }

                // Goes straight to the view, so the item is gone after the next refresh unless the
                // loader returns it.
                override fun addItem(item: T) = view.addItem(item)

                override fun scroll(direction: ScrollDirection, animate: Boolean) = view.scroll(direction, animate)
            }
        }
    }
}
