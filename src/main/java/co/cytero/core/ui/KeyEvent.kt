package co.cytero.core.ui

/** A remote key as the screens handle it (made by `android.view.KeyEvent.toKeyEvent()`). */
sealed class KeyEvent {
    open val isBack: Boolean get() = false

    object Center : KeyEvent()

    object Back : KeyEvent() {
        override val isBack get() = true
    }

    data class Other(val keyCode: Int, val action: Int) : KeyEvent()
}
