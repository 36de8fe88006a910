/*
 * Drives the toolbar buttons of a fragment from a shared action-bar state held by
 * ActionBarStateHelper. initViews and onViewCreated bind the button views. onActivityCreated takes
 * the view models from MainActivity, wires the click listeners and subscribes to the helper's
 * streams, so each emitted state sets the visibility of every button. Navigation states arriving
 * from NavigationViewModel decide the menu button's icon and what a tap on it does. They also
 * reach the helper, which folds them into later states. Subscriptions live from onActivityCreated
 * until onDestroyView.
 */
package co.cytero.videoapp.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.mediarouter.app.MediaRouteButton
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.ui.dialog.PlayerSettingsDialog
import co.cytero.videoapp.ui.fragment.epg.EpgFragment
import co.cytero.videoapp.ui.util.ActionBarState
import co.cytero.videoapp.ui.util.ActionBarStateHelper
import co.cytero.videoapp.ui.util.MenuButtonState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel
import co.cytero.videoapp.util.AnimUtil
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.viewmodels.ToolbarViewModel
import co.cytero.videoapp.viewmodels.VideosViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Abstract base class. It acts as the click listener for the share, info, share-video and
 * player-settings buttons, and onDismiss clears the player-settings flag in the helper.
 */
abstract class BaseActionBarFragment : Fragment(), View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Single source of action-bar state for this fragment. It receives navigation state, the
     * player-settings flag and forced changes, and emits the states that refreshByState applies.
     */
    protected val actionBarStateHelper = ActionBarStateHelper()

    interface OnSearchButtonClicked {
        fun onShowSearchScreen()
    }

    protected var menuButton: ImageButton? = null
    private var shareButton: ImageButton? = null
    protected var shareVideo: ImageButton? = null
    protected var infoButton: AppCompatImageView? = null
    protected var watchLaterButton: ImageButton? = null
    protected var mChromecastButton: MediaRouteButton? = null
    protected var rightButtonsContainer: ViewGroup? = null
    /**
     * Assigned only in initViews. refreshByState reaches it through setSearchVisibility, so
     * initViews must run before the first state is emitted, or access throws.
     */
    private lateinit var mOpenSearchButton: ImageButton
    /**
     * Assigned in onViewCreated from btn_player_settings, which every layout using this base must
     * contain.
     */
    protected lateinit var mPlayerSettings: ImageButton

    /**
     * Last icon state chosen by updateMenuButton and read by the menu click listener. It stays
     * null until the first navigation state arrives.
     */
    private var mMenuButtonState: MenuButtonState? = null
    /**
     * These view models are assigned only when the host is MainActivity. Later unconditional uses,
     * such as observeNavigationViewModel, throw if they are still unset.
     */
    protected lateinit var toolbarViewModel: ToolbarViewModel
    protected lateinit var navigationViewModel: NavigationViewModel
    protected lateinit var videosViewModel: VideosViewModel
    protected lateinit var playbackControlsViewModel: PlaybackControlsViewModel

    /**
     * Read only inside refreshByState, so enableSearch and disableSearch take effect at the next
     * emitted state, not at once.
     */
    private var isSearchEnabled: Boolean = true
    private var mCompositeDisposable: CompositeDisposable? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The `is MainActivity` check also covers a null activity.
        activity.let {
            if (it is MainActivity) {
                toolbarViewModel = ViewModelProviders.of(it).get(ToolbarViewModel::class.java)
                navigationViewModel = ViewModelProviders.of(it).get(NavigationViewModel::class.java)
                videosViewModel = ViewModelProviders.of(it).get(VideosViewModel::class.java)
                playbackControlsViewModel = ViewModelProviders.of(it).get(PlaybackControlsViewModel::class.java)
                setupCastingButtons(it)
            }
        }
        // Safe calls skip any button that initViews has not found, so these listeners attach only
        // if initViews already ran.
        shareButton?.setOnClickListener(this)
        infoButton?.setOnClickListener(this)
        shareVideo?.setOnClickListener(this)
        watchLaterButton?.setOnClickListener { toolbarViewModel.onWatchLaterClicked() }
        observeNavigationViewModel()

        // Both streams are observed on the main thread because their handlers change view
        // visibility and dismiss a dialog.
        CompositeDisposable().apply {
            add(onStateChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { refreshByState(it.first, it.second) })

            add(onSettingsDialogDismiss()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { dismissSettingsDialog() })
        }.let {
            mCompositeDisposable = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPlayerSettings = view.find(R.id.btn_player_settings)
        mPlayerSettings.setOnClickListener(this)
    }

    /**
     * By default each state is paired with forcedHide = false. Overrides can emit true to hide
     * every button whatever the state says.
     */
    open fun onStateChanged(): Observable<Pair<ActionBarState, Boolean>> {
        return actionBarStateHelper
                .onActionBarStateChanged().map { Pair(it, false) }
    }

    private fun onSettingsDialogDismiss(): Observable<Unit> {
        return actionBarStateHelper.onDismissSettingsChanged()
    }

    open fun initViews(rootView: View) {
        menuButton = rootView.findViewById(R.id.btn_menu)
        shareButton = rootView.findViewById(R.id.btn_share)
        shareVideo = rootView.findViewById(R.id.share_video)
        infoButton = rootView.findViewById(R.id.btn_info)
        watchLaterButton = rootView.findViewById(R.id.watch_later)
        mChromecastButton = rootView.findViewById(R.id.btn_chromecast)
        rightButtonsContainer = rootView.findViewById<ViewGroup?>(R.id.right_buttons_container)
        mOpenSearchButton = rootView.findViewById<ImageButton>(R.id.btn_search_open).apply {
            visibility = View.VISIBLE
            setOnClickListener { (activity as? OnSearchButtonClicked)?.onShowSearchScreen() }
        }
    }

    /**
     * Each button's flag is ANDed with !forcedHide. Search also needs isSearchEnabled. Settings
     * shows only if settingsVisibility is set and it is not the case that subtitles are empty
     * while moments are disallowed. For example, with subtitlesEmpty = true and moments not
     * allowed, settings stays hidden even if settingsVisibility is true.
     */
    protected open fun refreshByState(actionBarState: ActionBarState, forcedHide: Boolean = false) {
        changeVisibilityState(menuButton,
                actionBarState.menuVisibility && !forcedHide,
                actionBarState.animated)
        changeVisibilityState(rightButtonsContainer,
                actionBarState.rightContainerVisibility && !forcedHide,
                actionBarState.animated)
        changeVisibilityState(shareButton,
                actionBarState.shareVisibility && !forcedHide,
                actionBarState.animated)
        changeVisibilityState(infoButton,
                actionBarState.infoVisibility && !forcedHide,
                actionBarState.animated)
        changeVisibilityState(shareVideo,
                actionBarState.shareVideoVisibility && !forcedHide,
                actionBarState.animated)
        setSearchVisibility(
                actionBarState.searchVisibility && !forcedHide && isSearchEnabled,
                actionBarState.animated)
        changeVisibilityState(mPlayerSettings,
                (actionBarState.subtitlesEmpty && !AppSettings.isMomentsAllowed()).not() &&
                        actionBarState.settingsVisibility && !forcedHide,
                actionBarState.animated)
    }

    /**
     * Returns null when the fragment is not added, since childFragmentManager is only usable while
     * the fragment is attached.
     */
    fun findPlayerSettingsFragment(): PlayerSettingsDialog? = if (isAdded) {
        childFragmentManager
                .findFragmentByTag(PLAYER_SETTING_FRAGMENT) as? PlayerSettingsDialog
    } else null

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the host's state has been
     * saved.
     */
    fun dismissSettingsDialog() {
        findPlayerSettingsFragment()?.apply {
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }

    protected open fun setSearchVisibility(searchVisibility: Boolean, animated: Boolean) {
        changeVisibilityState(mOpenSearchButton, searchVisibility, animated)
    }

    /**
     * Disposing here stops state emissions from touching views that are being torn down. Nulling
     * the field drops the stale container.
     */
    override fun onDestroyView() {
        mCompositeDisposable?.dispose()
        mCompositeDisposable = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. setupEvents replaces the menu listener each time rather than adding
        // another one.
        setupEvents()
    }

    private fun setupCastingButtons(activity: MainActivity) {
        // When casting is disabled the cast button is hidden and never handed to the playback
        // manager.
        if (activity.castConfigurationProvider.isEnabled) {
            mChromecastButton?.visibility = View.VISIBLE
            setupCastButton(activity.playbackManager)
        } else {
            mChromecastButton?.visibility = View.GONE
        }
    }

    fun enableSearch() {
        isSearchEnabled = true
    }

    fun disableSearch() {
        isSearchEnabled = false
    }

    /**
     * Bound to viewLifecycleOwner, so updates stop with the view. Each state updates the menu
     * icon, calls refreshChannelInfo (a no-op unless overridden) and feeds the helper.
     */
    private fun observeNavigationViewModel() = navigationViewModel.getCurrentState().observe(viewLifecycleOwner, Observer { state ->
        updateMenuButton(state)
        refreshChannelInfo(activity, DataProvider.getInstance().channel)
        actionBarStateHelper.setNavigationState(state)
    })

    private fun updateMenuButton(state: NavigationState?) {
        if (state == null) {
            return
        }
        // LEFT_MENU gives an active burger, the content menu, settings, subscribe and both EPG
        // states give an inactive burger, and any other state gives a back arrow.
        val newState = when (state) {
            NavigationState.LEFT_MENU -> MenuButtonState.ACTIVE_BURGER
            NavigationState.CONTENT_MENU -> MenuButtonState.INACTIVE_BURGER
            NavigationState.SETTINGS -> MenuButtonState.INACTIVE_BURGER
            NavigationState.SUBSCRIBE_SCREEN -> MenuButtonState.INACTIVE_BURGER
            NavigationState.EPG_PORTRAIT, NavigationState.EPG_LANDSCAPE -> MenuButtonState.INACTIVE_BURGER
            else -> MenuButtonState.BACK
        }
        // The image level selects the icon for the new state.
        menuButton?.setImageLevel(newState.level)
        mMenuButtonState = newState
    }

    /**
     * Hooks for subclasses. Both overloads do nothing here.
     */
    open fun refreshChannelInfo(context: Context?, channel: Any?) {}
    open fun refreshChannelInfo(channel: Any?) {}

    private fun setupCastButton(playbackManager: PlaybackManager) {
        mChromecastButton?.let {
            playbackManager.initMediaRouteButton(it)
        }
    }

    protected open fun setupEvents() {
        menuButton?.let {
            // An active burger closes the left menu, an inactive one opens it, and back delegates
            // to the activity. With no state yet, the tap is logged and treated as back.
            it.setOnClickListener {  _ ->
                val state = mMenuButtonState
                if (state == null) {
                    DPLog.e("Menu button state is null")
                    activity?.onBackPressed()
                } else {
                    when (state) {
                        MenuButtonState.BACK -> activity?.onBackPressed()
                        MenuButtonState.ACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(false)
                        MenuButtonState.INACTIVE_BURGER -> navigationViewModel.toggleLeftMenu(true)
                    }
                }
            }
        }
    }

    /**
     * Animated changes slide the view in from the top or out upward through AnimUtil. Otherwise
     * visibility is set directly to VISIBLE or GONE. A null view is ignored.
     */
    protected fun changeVisibilityState(view: View?, visible: Boolean, animated: Boolean) {
        view?.let {
            if (animated) {
                if (visible) {
                    AnimUtil.show(it, R.anim.slide_in_down)
                } else {
                    AnimUtil.hide(it, R.anim.slide_out_up)
                }
            } else {
                it.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    fun refreshAfterConfigChange() = actionBarStateHelper.refreshAfterConfigChange()
    /**
     * Only asks the helper for a forced change. The views update when the resulting state comes
     * back through the subscribed stream.
     */
    fun changeVisibility(menuVisible: Boolean, rightContainerVisible: Boolean, animated: Boolean) {
        actionBarStateHelper.forceChange(menuVisibility = menuVisible,
                rigthContainerVisibility = rightContainerVisible, animated = animated)
    }

    /**
     * For the settings button, while a visible and resumed EpgFragment sits in the parent manager,
     * the click goes to the toolbar view model. Otherwise the helper is told settings are showing,
     * and the dialog opens under PLAYER_SETTING_FRAGMENT so findPlayerSettingsFragment can locate
     * it. Every other view goes to the toolbar view model.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_player_settings) {
            val fragment = parentFragmentManager
                    .findFragmentByTag(EpgFragment.TAG) as? EpgFragment
            if (fragment != null && fragment.isVisible && fragment.isResumed) {
                toolbarViewModel.onViewClicked(v)
            } else {
                actionBarStateHelper.setPlayerSettingsShowing(playerSettingsShowing = true, animated = true)
                // Returns without showing the dialog when the fragment has no activity.
                if ((activity as MainActivity?) == null) {
                    return
                }
                PlayerSettingsDialog().show(childFragmentManager, PLAYER_SETTING_FRAGMENT)
                DPLog.d("Player settings dialog show")
            }
            return
        }
        toolbarViewModel.onViewClicked(v)
    }

    /**
     * Clears the flag set when the settings dialog was opened, so the helper emits the bar state
     * without it.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        actionBarStateHelper.setPlayerSettingsShowing(playerSettingsShowing = false, animated = true)
    }

    /**
     * Acts only while the fragment has a view. The menu, search and player-settings buttons are
     * left as they are.
     */
    fun buttonsEnabled(isEnabled: Boolean) {
        view?.let {
            shareButton?.isEnabled = isEnabled
            shareVideo?.isEnabled = isEnabled
            infoButton?.isEnabled = isEnabled
            mChromecastButton?.isEnabled = isEnabled
            rightButtonsContainer?.isEnabled = isEnabled
        }
    }

    companion object {
        /**
         * Tag used both to show the settings dialog and to find it again.
         */
        const val PLAYER_SETTING_FRAGMENT = "player_Settings_fragment"
    }
}
