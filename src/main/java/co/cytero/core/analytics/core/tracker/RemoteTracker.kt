package co.cytero.core.analytics.core.tracker

/** The remote analytics service's share of the events: this build holds no key for it, so there is no such tracker. */
object RemoteTracker {
    @JvmStatic
    fun create(): Tracker? = null
}
