/*
 * Sends each event to the backend on the IO scheduler without waiting for the result. Each send's
 * subscription is added to the global disposable.
 */
package co.cytero.core.analytics.core.tracker

import co.cytero.core.data.network.service.AnalyticsApiService
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.GlobalDisposable
import io.reactivex.schedulers.Schedulers

/** Sends each event to the backend's analytics; a failed send is only logged. */
class ServerTracker(
    private val apiService: AnalyticsApiService,
    private val disposable: GlobalDisposable
) : Tracker {

    override fun track(event: String, properties: Map<String, String>) {
        // A success is ignored, and a failure only logs a warning instead of reaching the caller.
        disposable += apiService.sendEvent(event, properties)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { DPLog.w("Analytics event not sent: $event", it) })
    }

    companion object {
        @JvmStatic
        fun create(apiService: AnalyticsApiService, disposable: GlobalDisposable): Tracker? =
            ServerTracker(apiService, disposable)
    }
}
