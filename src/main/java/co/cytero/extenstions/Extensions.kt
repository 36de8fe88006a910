package co.cytero.extenstions

import android.app.UiModeManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.accessibility.CaptioningManager
import co.cytero.core.ui.KeyEvent

/** The value of a branch that has nothing to do. */
val DO_NOTHING = Unit

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] now when on the main thread, else posts it there. */
fun runOnMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
}

/** null is false. */
fun Boolean?.toBoolean(): Boolean = this == true

fun Context.getUiModeManager(): UiModeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager

fun Context.getCaptioningManager(): CaptioningManager? = getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager

/**
 * The app's key event. A press reports Center on its down and Back on its up, so one press of
 * either gives one event; every other key and action is [KeyEvent.Other].
 */
fun android.view.KeyEvent.toKeyEvent(): KeyEvent = when {
    action == android.view.KeyEvent.ACTION_DOWN &&
        (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyCode == android.view.KeyEvent.KEYCODE_ENTER) -> KeyEvent.Center
    action == android.view.KeyEvent.ACTION_UP && keyCode == android.view.KeyEvent.KEYCODE_BACK -> KeyEvent.Back
    else -> KeyEvent.Other(keyCode, action)
}
