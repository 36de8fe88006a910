package co.cytero.core.util

import android.content.Context
import android.graphics.Point

object NavigationBarHelper {

    /** The navigation bar's size in pixels: its height as y (0 where the device has none). */
    @JvmStatic
    fun getNavigationBarSize(context: Context): Point {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return Point(0, if (id > 0) context.resources.getDimensionPixelSize(id) else 0)
    }
}
