package co.cytero.core.analytics.core.tracker

/** Where analytics events go: each tracker hands an event with its properties to one service. */
interface Tracker {
    fun track(event: String, properties: Map<String, String> = emptyMap())
}
