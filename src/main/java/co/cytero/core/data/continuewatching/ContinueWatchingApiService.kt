/*
 * Fetches the continue-watching list for the current microsite from the API and passes the call
 * through the shared result pipeline, producing a NetworkResult for the caller.
 */
package co.cytero.core.data.continuewatching

import co.cytero.core.api.model.VideoItems
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Single

interface ContinueWatchingApiService {
    fun requestContinueWatching(): Single<NetworkResult<VideoItems>>

    class Impl(
        private val api: CyteroApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines
    ) : ContinueWatchingApiService {


        override fun requestContinueWatching(): Single<NetworkResult<VideoItems>> {
            // The microsite is read each time this method runs, so every request uses whatever
            // value the provider holds at that moment.
            return pipelines.resultPipe(api.getContinueWatching(micrositeProvider.microsite), 0) {
                // Wraps the decoded VideoItems unchanged in Success.
                NetworkResult.Success(it)
            }
        }
    }

}
