package co.cytero.core.analytics.core.tracker

import android.content.Context

/** AppsFlyer's share of the events: this build holds no AppsFlyer SDK or key, so there is no such tracker. */
object AppsFlyerTracker {
    @JvmStatic
    fun create(@Suppress("UNUSED_PARAMETER") context: Context): Tracker? = null
}
