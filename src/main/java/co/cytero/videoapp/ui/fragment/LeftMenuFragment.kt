package co.cytero.videoapp.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.fragment.discover.DiscoverFragment
import co.cytero.videoapp.ui.fragment.settings.SettingsFragment
import co.cytero.videoapp.ui.fragment.subscriptions.SubscriptionsFragment
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The phone's left menu over the content, shown while the navigation state is LEFT_MENU (the
 * action bar's burger opens and closes it, Back closes it): the site's left-menu entries in their
 * order (DataProvider's consumer), an entry with tabs listing its tabs, then Settings. What the
 * phone has no screen for (a "directory", a "channel" tab) is left out. Choosing an entry closes
 * the menu and shows its screen in place of the content, which Back comes back to.
 */
class LeftMenuFragment : Fragment() {

    private lateinit var navigation: NavigationViewModel
    private lateinit var entries: LinearLayout
    private val disposables = CompositeDisposable()
    private val closeOnBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = navigation.toggleLeftMenu(false)
    }

    private val mainActivity get() = requireActivity() as MainActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_left_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        entries = view.find(R.id.left_menu_entries)
        navigation = ViewModelProvider(requireActivity())[NavigationViewModel::class.java]
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, closeOnBack)
        navigation.getCurrentState().observe(viewLifecycleOwner) { state ->
            val open = state == NavigationState.LEFT_MENU
            if (open) fill()
            view.setVisible(open)
            closeOnBack.isEnabled = open
        }
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun fill() {
        entries.removeAllViews()
        DataProvider.getInstance().consumer.leftMenuItems.forEach { item ->
            when (item.type) {
                TYPE_CHANNEL -> entry(item.label, false) { openChannel(item.channelId) }
                TYPE_STORE -> entry(item.label, false) {
                    show(SubscriptionsFragment().apply { arguments = Bundle().apply { putString(SubscriptionsFragment.KEY_FROM, FROM_LEFT_MENU) } })
                    navigation.setState(NavigationState.SUBSCRIBE_SCREEN)
                }
                else -> {
                    val tabs = item.tabs.withIndex().filter { it.value.template == TEMPLATE_DISCOVER || it.value.template == TEMPLATE_EPG }
                    if (tabs.isNotEmpty()) row(item.label, false)
                    tabs.forEach { (index, tab) -> entry(tab.label, true) { openTab(item, index) } }
                }
            }
        }
        entry(getString(R.string.settings), false) { show(SettingsFragment()) }
    }

    private fun row(label: String, indented: Boolean) = TextView(requireContext()).apply {
        text = label
        textSize = TEXT_SIZE
        setTextColor(Color.WHITE)
        setPadding(if (indented) 2 * PADDING else PADDING, PADDING, PADDING, PADDING)
        entries.addView(this)
    }

    /** A row that closes the menu and then does [choose]. */
    private fun entry(label: String, indented: Boolean, choose: () -> Unit) = row(label, indented).setOnClickListener {
        navigation.toggleLeftMenu(false)
        choose()
    }

    /** A "discover" tab shows its shelves, an "epg" tab the EPG page. */
    private fun openTab(item: LeftMenuItem, index: Int) {
        val tab = item.tabs[index]
        if (tab.template == TEMPLATE_DISCOVER) {
            show(DiscoverFragment.newInstance(tab.id))
        } else {
            mainActivity.selectEpg(item, index, tab.id, null)
        }
    }

    /** Fetches the channel into the cache, where openChannelDetails finds it. */
    private fun openChannel(channelId: String) {
        val activity = mainActivity
        disposables.add(activity.mDataRepository.getChannelDetails(channelId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ activity.openChannelDetails(channelId) }, DPLog::e))
    }

    /** Shows [screen] in place of the content; Back goes back to the content. */
    private fun show(screen: Fragment) {
        parentFragmentManager.beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit()
    }

    private companion object {
        const val TYPE_CHANNEL = "channel"
        const val TYPE_STORE = "store"
        const val TEMPLATE_DISCOVER = "discover"
        const val TEMPLATE_EPG = "epg"
        /** The subscriptions list's mark for the left menu, as SubscriptionsFragment spells it. */
        const val FROM_LEFT_MENU = "friom_left_menu"
        const val PADDING = 32
        const val TEXT_SIZE = 18f
    }
}
