package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker

/** The trackers an app adds to the core's. */
interface PlatformTrackersProvider {
    fun getPlatformTrackers(): List<Tracker>

    class Impl(private val trackers: List<Tracker>) : PlatformTrackersProvider {
        override fun getPlatformTrackers(): List<Tracker> = trackers
    }
}
