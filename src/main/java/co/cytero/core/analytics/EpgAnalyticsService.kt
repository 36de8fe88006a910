/*
 * Impl keeps at most one open viewing: a channel id with its start time since boot. notifyStart
 * first closes any open viewing and reports it, then opens the next one.
 */
package co.cytero.core.analytics

import co.cytero.core.data.platform.TimeProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.tvapp.ui.viewmodel.epg.viewdata.EpgViewData

/** Times each live channel watched in the EPG guide, from its start to the next start or the stop. */
interface EpgAnalyticsService {
    fun notifyStart(channel: EpgViewData.Channel)
    fun notifyStop()

    class Impl(
        @Suppress("unused") private val disposable: GlobalDisposable,
        private val timeProvider: TimeProvider,
        private val analytics: EpgAnalytics
    ) : EpgAnalyticsService {
        // Null when no channel is being timed; a second notifyStop then reports nothing.
        private var started: Pair<String, Long>? = null

        // Synchronized so that a start and a stop on different threads cannot report the same
        // viewing twice. The nested notifyStop call takes the same lock again, which Java allows.
        @Synchronized
        override fun notifyStart(channel: EpgViewData.Channel) {
            notifyStop()
            started = channel.id.id to timeProvider.timeSinceBoot
        }

        @Synchronized
        override fun notifyStop() {
            // The duration is now minus start; for example, a start of 10000 and a now of 25000
            // report 15000.
            started?.let { (channelId, start) -> analytics.trackChannelWatched(channelId, timeProvider.timeSinceBoot - start) }
            started = null
        }
    }
}
