package co.cytero.videoapp.ui.viewmodel.navigation

/** The screen the phone app shows; the action bar follows it (ActionBarStateHelper). */
enum class NavigationState {
    LEFT_MENU,
    CONTENT_MENU,
    SETTINGS,
    SUBSCRIBE_SCREEN,
    EPG_PORTRAIT,
    EPG_LANDSCAPE,
    VIDEOS,
    LIVE_EVENT_INACTIVE,
    ADS,
    PROFILE,
    ADD_MOMENT,
    SHARE_MOMENT,
    CONFIRM_SUBSCRIPTION,
    MANAGE_SUBSCRIPTIONS
}
