package co.cytero.core.analytics.core.tracker

/** Hands every event to each of [trackers]. */
class TrackerAggregator(private val trackers: List<Tracker>) : Tracker {
    override fun track(event: String, properties: Map<String, String>) {
        trackers.forEach { it.track(event, properties) }
    }
}
