/*
 * Gives the screen size in pixels from the context's display metrics.
 */
package co.cytero.core.data.platform

import android.content.Context

interface ScreenSizeProvider {
    /** (width, height) of the screen in pixels. */
    fun provideSize(): Pair<Int, Int>

    class Impl(private val context: Context) : ScreenSizeProvider {
        // The size is read anew on each call rather than cached.
        override fun provideSize(): Pair<Int, Int> =
            context.resources.displayMetrics.let { it.widthPixels to it.heightPixels }
    }
}
