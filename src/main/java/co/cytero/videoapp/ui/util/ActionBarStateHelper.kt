/*
 * Turns UI inputs into an ActionBarState and pushes it to subscribers. The inputs are whether
 * player settings are showing, whether subtitles are empty, the navigation state and optional
 * forced visibility. Every public setter stores its input and then calls refreshActionBarState.
 * That method maps the stored inputs to a State, fills in the flag table for that State, applies
 * any forced override and emits the result on a BehaviorSubject. A separate PublishSubject signals
 * that the settings dialog should close when player settings are shown during ads.
 */
package co.cytero.videoapp.ui.util

import android.content.res.Configuration
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.util.ActionBarState.State
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ActionBarStateHelper() {
    /**
     * BehaviorSubject replays the latest state to each new subscriber. Nothing is replayed before
     * the first refresh.
     */
    private val mActionBarState : BehaviorSubject<ActionBarState> = BehaviorSubject.create()
    /**
     * PublishSubject delivers only to current subscribers, so a dismiss emitted before anyone
     * subscribes is lost.
     */
    private val mSettingsDialogDismiss : PublishSubject<Unit> = PublishSubject.create()
    private var mPlayerSettingsShowing = false
    private var mSubtitlesEmpty = true
    /**
     * Used only to tell a LEFT_MENU that follows SETTINGS apart from a plain LEFT_MENU.
     */
    private var mPrevNavigationState : NavigationState? = null
    private var mNavigationState : NavigationState? = null

    /**
     * Read from the application configuration on each access, so it reflects the orientation after
     * a rotation.
     */
    private val mOrientation: Int
        get() = CyteroApplication.getInstance().resources.configuration.orientation

    fun setPlayerSettingsShowing(playerSettingsShowing: Boolean, animated: Boolean) {
        mPlayerSettingsShowing = playerSettingsShowing
        refreshActionBarState(animated)
    }

    fun setSubtitlesEmpty(isEmpty : Boolean) {
        mSubtitlesEmpty =  isEmpty
        refreshActionBarState(isLandscape)
    }

    /**
     * Only menu and right container visibility are overridden. Every other flag still comes from
     * the table for the current State. The override is not stored, so the next refresh from any
     * setter drops it.
     */
    fun forceChange(menuVisibility : Boolean, rigthContainerVisibility : Boolean, animated: Boolean) {
        DPLog.dtrace(0, "Set force change $menuVisibility $rigthContainerVisibility, animated = $animated")
        refreshActionBarState(animated, true, menuVisibility, rigthContainerVisibility)
    }

    /**
     * Recomputes the state so orientation-dependent states switch between their PORT and LAND
     * variants.
     */
    fun refreshAfterConfigChange() {
        refreshActionBarState(isLandscape)
    }

    val isLandscape : Boolean
        get() {
        return Configuration.ORIENTATION_LANDSCAPE == mOrientation
    }

    /**
     * Builds a new ActionBarState from the stored fields on each call. Nothing is compared with
     * the previous emission.
     */
    private fun refreshActionBarState(animated: Boolean, forced: Boolean = false,
                                      menuVisibility: Boolean? = null, rigthContainerVisibility: Boolean? = null) {


        // Player settings take priority over every navigation state.
        val state = if (mPlayerSettingsShowing) {
            // While both hold, a dismiss signal is emitted on every refresh, yet the result is
            // still a player settings state.
            if (mNavigationState == NavigationState.ADS) {
                mSettingsDialogDismiss.onNext(Unit)
            }
            if (isLandscape) State.PLAYER_SETTINGS_LAND else State.PLAYER_SETTINGS_PORT
        } else  {
            when (mNavigationState) {
                // Null until setNavigationState receives a non-null value.
                null -> State.INITIAL
                NavigationState.EPG_PORTRAIT -> State.EPG_PORT
                NavigationState.EPG_LANDSCAPE -> State.EPG_LAND
                NavigationState.VIDEOS -> {
                    if (isLandscape) State.VIDEOS_LAND else State.VIDEOS_PORT
                }
                NavigationState.LEFT_MENU -> {
                    // After SETTINGS then LEFT_MENU, the result is State.SETTINGS. It stays so on
                    // later refreshes from other setters, because only setNavigationState moves
                    // the previous state.
                    if (mPrevNavigationState == NavigationState.SETTINGS) {
                        State.SETTINGS
                    } else {
                        State.LEFT_MENU
                    }
                }
                NavigationState.LIVE_EVENT_INACTIVE -> State.LIVE_EVENT_INACTIVE
                NavigationState.ADS -> {
                    if (isLandscape) State.ADS_LAND else State.ADS_PORT
                }
                NavigationState.PROFILE -> State.PROFILE
                NavigationState.CONTENT_MENU -> State.CONTENT_MENU
                NavigationState.ADD_MOMENT,
                NavigationState.SHARE_MOMENT -> State.OTHER_HIDE_ALL
                NavigationState.CONFIRM_SUBSCRIPTION,
                NavigationState.SUBSCRIBE_SCREEN -> State.SUBSCRIPTION
                NavigationState.MANAGE_SUBSCRIPTIONS -> State.MANAGE_SUBSCRIPTIONS
                NavigationState.SETTINGS -> State.SETTINGS
                else -> State.OTHER
            }

        }
        val actionBarState = ActionBarState(state)
        // Each argument row reads: menu, right container, animated, search, share, info, share
        // video, settings. For example, VIDEOS_LAND turns on menu, right container, info, share
        // video and settings, and turns search off.
        when (state) {
            ActionBarState.State.INITIAL -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            ActionBarState.State.ADS_PORT -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            ActionBarState.State.ADS_LAND -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            ActionBarState.State.EPG_PORT -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, true)
            }

            ActionBarState.State.EPG_LAND -> {
                actionBarState.setValues(false, false, animated, false, false, false, false, false)
            }

            ActionBarState.State.PLAYER_SETTINGS_PORT -> {
                actionBarState.setValues(true, true, animated, false, false, false, false, true)
            }

            ActionBarState.State.PLAYER_SETTINGS_LAND -> {
                actionBarState.setValues(false, false, animated, false, false, false, false, true)
            }

            ActionBarState.State.VIDEOS_PORT -> {
                actionBarState.setValues(true, true, animated, false, false, false, false, true)
            }

            ActionBarState.State.VIDEOS_LAND -> {
                actionBarState.setValues(true, true, animated, false, false, true, true, true)
            }

            ActionBarState.State.LIVE_EVENT_INACTIVE -> {
                actionBarState.setValues(true, false, animated, false, true, false, false, false)
            }

            ActionBarState.State.PROFILE -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            ActionBarState.State.OTHER_SHOW_MENU_ONLY -> {
                actionBarState.setValues(true, false, animated, true, false, false, false, false)
            }

            ActionBarState.State.OTHER_HIDE_ALL -> {
                actionBarState.setValues(false, false, animated, true, false, false, false, false)
            }

            ActionBarState.State.MANAGE_SUBSCRIPTIONS -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            // Passes false for animated regardless of the caller's argument.
            ActionBarState.State.SUBSCRIPTION -> {
                actionBarState.setValues(true, false, false, false, false, false, false, false)
            }

            ActionBarState.State.SETTINGS -> {
                actionBarState.setValues(true, false, animated, false, false, false, false, false)
            }

            else -> {
                // This branch covers OTHER, LEFT_MENU and CONTENT_MENU, which have no branch of
                // their own. They get menu, right container and search on.
                actionBarState.setValues(true, true, animated, true, false, false, false, false)
            }
        }
        // forceChange always supplies both values, so this only excludes calls from the plain
        // setters.
        if (forced && menuVisibility != null && rigthContainerVisibility != null) {
            actionBarState.forced = forced
            actionBarState.menuVisibility = menuVisibility
            actionBarState.rightContainerVisibility = rigthContainerVisibility
        }
        // Copied on every refresh, forced ones included, so subscribers always see the latest
        // subtitles flag.
        actionBarState.subtitlesEmpty = mSubtitlesEmpty

        // Emits even when the state is identical to the previous one. BehaviorSubject does not
        // filter repeats.
        mActionBarState.onNext(actionBarState)
    }

    fun onActionBarStateChanged(): Observable<ActionBarState> {
        // Logs once per subscriber for each emission. Because of the data class, the log shows
        // only the State value.
        return mActionBarState.doOnNext { t -> DPLog.d("ActionBar state changed to : " + t) }
    }

    fun setNavigationState(navigationState: NavigationState?) {
        // The previous state is saved before the new one is set. Setting the same value twice
        // makes both fields equal.
        mPrevNavigationState = mNavigationState
        mNavigationState = navigationState
        // Navigation changes always request an animated transition.
        refreshActionBarState( true);
    }

    fun onDismissSettingsChanged() : Observable<Unit> {
        return mSettingsDialogDismiss
    }

}
