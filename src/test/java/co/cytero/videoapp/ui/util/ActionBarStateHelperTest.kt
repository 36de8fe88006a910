/*
 * Each test drives an ActionBarStateHelper through its setters, then reads the newest published
 * state by blocking on the first item of onActionBarStateChanged. That read works only if the
 * stream hands a new subscriber its latest value at once. Robolectric runs the tests so that a
 * qualifier can put one of them in landscape.
 */
package co.cytero.videoapp.ui.util

import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The action bar's rules: the state table, player settings over the screen, and a forced change. */
@RunWith(RobolectricTestRunner::class)
class ActionBarStateHelperTest {

    private val helper = ActionBarStateHelper()
    /**
     * A getter, so each read subscribes afresh and sees the state left by every call made before
     * it.
     */
    private val last get() = helper.onActionBarStateChanged().blockingFirst()

    @Test
    @Config(qualifiers = "land")
    fun videosInLandscapeShowInfoShareVideoAndSettings() {
        helper.setNavigationState(NavigationState.VIDEOS)

        assertEquals(ActionBarState.State.VIDEOS_LAND, last.state)
        assertTrue(last.infoVisibility && last.shareVideoVisibility && last.settingsVisibility)
        assertFalse(last.searchVisibility)
    }

    @Test
    fun playerSettingsDuringAnAdAreDismissed() {
        val dismissed = helper.onDismissSettingsChanged().test()
        helper.setNavigationState(NavigationState.ADS)

        helper.setPlayerSettingsShowing(playerSettingsShowing = true, animated = false)

        assertEquals(ActionBarState.State.PLAYER_SETTINGS_PORT, last.state)
        dismissed.assertValueCount(1)
    }

    @Test
    fun forcedChangeOverridesTheTableOnce() {
        helper.setNavigationState(NavigationState.CONTENT_MENU)
        helper.forceChange(menuVisibility = false, rigthContainerVisibility = false, animated = false)

        assertTrue(last.forced)
        assertFalse(last.menuVisibility || last.rightContainerVisibility)

        // Refreshing after a config change drops the forced values, so both show again as they do
        // for CONTENT_MENU.
        helper.refreshAfterConfigChange()
        assertTrue(last.menuVisibility && last.rightContainerVisibility)
    }
}
