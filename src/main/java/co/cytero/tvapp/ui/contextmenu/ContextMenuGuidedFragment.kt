/*
 * Shows the menu controller's items as a leanback guided step and passes choices back to the
 * controller. The items are read once, blocking, when the actions are created, and each action's
 * id is the item's index in that list, so a click maps back to its item. A close signal from the
 * controller pops this step off the back stack, and destruction tells the controller that the menu
 * is dismissed.
 */
package co.cytero.tvapp.ui.contextmenu

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidedAction
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.viewmodel.contextmenu.ContextItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.TitledItem
import co.cytero.videoapp.ui.viewmodel.contextmenu.viewmodels.api.MenuController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The TV context menu: the menu controller's items as guided actions. */
class ContextMenuGuidedFragment : GuidedStepSupportFragment() {

    @Inject
    lateinit var menuController: MenuController

    private var items: List<ContextItem> = emptyList()
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so that menuController is set before any later
        // callback uses it.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables.add(menuController.getClose().observeOn(AndroidSchedulers.mainThread()).subscribeNoErrors {
            popBackStackToGuidedStepSupportFragment(javaClass, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        })
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // blockingFirst waits on the calling thread for the first item list; an empty optional
        // leaves the menu with no actions.
        items = menuController.getItems().blockingFirst().toNullable() ?: emptyList()
        items.forEachIndexed { i, item ->
            if (item is TitledItem) {
                actions += GuidedAction.Builder(requireContext()).id(i.toLong()).title(item.title).icon(item.iconId).build()
            }
        }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // getOrNull ignores any id that falls outside the stored items.
        items.getOrNull(action.id.toInt())?.let { menuController.onItemClicked(it) }
    }

    /** Leaving the menu without a choice (Back) closes it too. */
    override fun onDestroy() {
        disposables.dispose()
        menuController.dismissed()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance() = ContextMenuGuidedFragment()
    }
}
