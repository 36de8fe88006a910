/*
 * Writes each event and its properties to the log under the "analytics" tag.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.util.DPLog

/** Writes each event to the log. */
class LogTracker : Tracker {

    override fun track(event: String, properties: Map<String, String>) {
        DPLog.dt(TAG, "%s %s", event, properties)
    }

    companion object {
        private const val TAG = "analytics"

        /**
         * Always returns an instance, despite the nullable return type.
         */
        @JvmStatic
        fun create(): Tracker? = LogTracker()
    }
}
