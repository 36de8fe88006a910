/*
 * Sends one analytics event for the current microsite and turns the outcome into a NetworkResult
 * through the shared pipeline. Impl stamps its fixed source on every event it sends.
 */
package co.cytero.core.data.network.service

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.AnalyticsApi
import co.cytero.core.data.network.entity.request.AnalyticsEventRequest
import io.reactivex.Single

interface AnalyticsApiService {

    /**
     * The mapper yields Success(Unit) once the call completes.
     */
    fun sendEvent(event: String, properties: Map<String, String>): Single<NetworkResult<Unit>>

    /** [source] tells which app sends the events. */
    class Impl(
        private val api: AnalyticsApi,
        private val pipelines: CommonPipelines,
        private val micrositeProvider: MicrositeProvider,
        private val source: String
    ) : AnalyticsApiService {

        // The microsite is read when sendEvent is called, not at subscription. toSingleDefault
        // turns the bodiless Completable into a Single of Unit so that resultPipe can map it.
        override fun sendEvent(event: String, properties: Map<String, String>): Single<NetworkResult<Unit>> =
            pipelines.resultPipe(
                api.sendEvent(micrositeProvider.microsite, AnalyticsEventRequest(event, source, properties))
                    .toSingleDefault(Unit), 0
            ) { NetworkResult.Success(it) }
    }
}
