/*
 * Shows a bottom sheet of menu rows driven by MenuController, which is injected in onCreate. In
 * onViewCreated it builds a list with a single delegate and subscribes, on the main thread, to the
 * controller's items and close streams. An items value of Some fills the list, while any other
 * value or any close event dismisses the sheet. Every dismissal is reported back through
 * dismissed(), and the subscriptions last from onViewCreated to onDestroyView.
 */
package co.cytero.videoapp.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.patterns.DelegateAdapter
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.adapters.TitledDelegateAdapter
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import com.gojuno.koptional.Some
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The phone's context menu: the rows MenuController offers for the item, as a bottom sheet. */
class ContextMenuDialog : BottomSheetDialogFragment() {

    @Inject
    lateinit var menuController: MenuController

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injecting here, before onViewCreated, means menuController is set before the click
        // handler and subscriptions use it.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_context_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With one delegate, every row it matches gets view type 0, and a click hands that row to
        // the controller.
        val adapter = Adapter(listOf(TitledDelegateAdapter { menuController.onItemClicked(it) }))
        view.find<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        disposables.addAll(
            menuController.getItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (it is Some) adapter.items = it.value else dismissAllowingStateLoss() }, DPLog::e),
            menuController.getClose()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dismissAllowingStateLoss() }, DPLog::e)
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for every way the sheet closes (a swipe, an outside tap or the dismiss calls
        // above), so the controller hears of each one.
        menuController.dismissed()
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the CompositeDisposable usable if the view is created
        // again.
        disposables.clear()
        super.onDestroyView()
    }

    /** The menu's rows, each drawn by the first delegate that takes its type. */
    private class Adapter(private val delegates: List<DelegateAdapter<ContextItem>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<ContextItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * The view type is the matching delegate's index in delegates, so creating, binding and
         * recycling all reach the same delegate. When no delegate matches, indexOfFirst gives -1.
         */
        override fun getItemViewType(position: Int) = delegates.indexOfFirst { it.isMatchingType(items[position]) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates[viewType].onCreateViewHolder(parent)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            delegates[holder.itemViewType].onBindViewHolder(holder, items[position])

        /**
         * This gives the delegate that bound the holder the chance to release what it set on it.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) = delegates[holder.itemViewType].onRecycled(holder)

        override fun getItemCount() = items.size
    }

    companion object {
        const val TAG = "context_menu"
    }
}
