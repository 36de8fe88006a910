package co.cytero.core.util

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Shows or hides the status and navigation bars of a window. */
object WindowUtil {

    @JvmStatic
    fun showSystemUi(window: Window) {
        WindowCompat.getInsetsController(window, window.decorView)?.show(WindowInsetsCompat.Type.systemBars())
    }

    /** Hides the bars; a swipe shows them for a while. */
    @JvmStatic
    fun hideSystemUiForce(window: Window) {
        WindowCompat.getInsetsController(window, window.decorView)?.run {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}
