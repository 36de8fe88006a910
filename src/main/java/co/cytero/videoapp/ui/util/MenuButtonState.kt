package co.cytero.videoapp.ui.util

/** The look of the action bar's menu button; [level] picks its image in the button's level list. */
enum class MenuButtonState(val level: Int) {
    ACTIVE_BURGER(0),
    INACTIVE_BURGER(1),
    BACK(2)
}
