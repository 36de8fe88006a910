/*
 * Reports sign-in and sign-out as tracker events with no properties, relying on Tracker's default
 * empty map.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker

/** What the sign-in flow tells the analytics. */
interface AuthAnalytics {

    fun trackSignIn()

    fun trackSignOut()

    class Impl(private val tracker: Tracker) : AuthAnalytics {
        override fun trackSignIn() = tracker.track("sign_in")

        override fun trackSignOut() = tracker.track("sign_out")
    }
}
