/*
 * Reports a screen view with the screen's own properties, plus its name under the key "screen".
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.Screen
import co.cytero.core.analytics.core.tracker.Tracker

interface ScreenAnalytics {
    fun trackScreen(screen: Screen)

    class Impl(private val tracker: Tracker) : ScreenAnalytics {
        override fun trackScreen(screen: Screen) =
            tracker.track("screen_view", screen.properties + ("screen" to screen.name))
    }
}
