/*
 * Holds one action bar mode plus the visibility flags that go with it. The helper builds a fresh
 * instance on every refresh, picks the enum value, fills the flags through setValues, and may then
 * overwrite a few of them directly.
 */
package co.cytero.videoapp.ui.util

/**
 * Only state is in the primary constructor, so the generated equals, hashCode and toString use
 * state alone. Two instances with the same state compare equal even when their visibility flags
 * differ.
 */
data class ActionBarState(val state: State) {
    enum class State {
        PLAYER_SETTINGS_LAND,
        PLAYER_SETTINGS_PORT,
        VIDEOS_PORT,
        VIDEOS_LAND,
        ADS_PORT,
        ADS_LAND,
        LEFT_MENU,
        CONTENT_MENU,
        EPG_PORT,
        EPG_LAND,
        LIVE_EVENT_INACTIVE,
        PROFILE,
        OTHER_SHOW_MENU_ONLY,
        OTHER_HIDE_ALL,
        OTHER,
        SUBSCRIPTION,
        SETTINGS,
        MANAGE_SUBSCRIPTIONS,
        INITIAL
    }

    var forced: Boolean = false
    var menuVisibility: Boolean = true
    var rightContainerVisibility: Boolean = true
    var animated: Boolean = false
    var searchVisibility: Boolean = true
    var shareVisibility: Boolean = false
    var infoVisibility: Boolean = false
    var shareVideoVisibility: Boolean = false
    var settingsVisibility: Boolean = false
    var subtitlesEmpty: Boolean = true

    /**
     * The helper passes all eight arguments by position. Their order must stay menu, right
     * container, animated, search, share, info, share video, settings.
     */
    fun setValues(menu: Boolean = true, rightContainer: Boolean = true, animated: Boolean = false,
                  searchVisibility: Boolean = true, shareVisibility: Boolean = false, infoVisibility: Boolean = false,
                  shareVideoVisibility: Boolean = false, settingsVisibility: Boolean = false) {
        this.menuVisibility = menu
        this.rightContainerVisibility = rightContainer
        this.animated = animated
        this.searchVisibility = searchVisibility
        this.shareVisibility = shareVisibility
        this.infoVisibility = infoVisibility
        this.shareVideoVisibility = shareVideoVisibility
        this.settingsVisibility = settingsVisibility
    }
}
