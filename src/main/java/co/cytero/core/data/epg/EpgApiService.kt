/*
 * Calls the guide endpoints for the current microsite and turns every outcome into a
 * NetworkResult. Both calls go through resultPipe with zero retries, so a failure becomes an Error
 * result at once rather than a failed Single. Saving history returns no body, so its Completable
 * is turned into a Single of Unit that maps to a success.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Single

interface EpgApiService {

    /**
     * Loads the guide for [epgId] as the backend returns it, wrapped in a Success.
     */
    fun fetchEpg(epgId: String): Single<NetworkResult<GetEpgResponse>>

    /** Records that the user watched [channelId], for the guide's history. */
    fun saveWatchedChannel(channelId: EpgChannelId): Single<NetworkResult<Unit>>

    /** [source] tells which app watches (AppUtil.getSource). */
    class Impl(
        private val api: CyteroApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines,
        private val source: String
    ) : EpgApiService {

        override fun fetchEpg(epgId: String): Single<NetworkResult<GetEpgResponse>> =
            pipelines.resultPipe(api.loadEpg(micrositeProvider.microsite, epgId), 0) {
                NetworkResult.Success(it)
            }

        override fun saveWatchedChannel(channelId: EpgChannelId): Single<NetworkResult<Unit>> =
            pipelines.resultPipe(
                api.saveEpgHistory(micrositeProvider.microsite, channelId.id, source).toSingleDefault(Unit), 0
            ) { NetworkResult.Success(it) }
    }
}
