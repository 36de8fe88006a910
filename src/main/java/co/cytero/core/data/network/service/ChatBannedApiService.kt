/*
 * Asks the backend whether a user is banned from chat in the current microsite and reduces the
 * answer to a Boolean NetworkResult.
 */
package co.cytero.core.data.network.service

import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.ChatBannedApi
import io.reactivex.Single

interface ChatBannedApiService {

    fun isBanned(userId: String): Single<NetworkResult<Boolean>>

    class Impl(
        private val api: ChatBannedApi,
        private val pipelines: CommonPipelines,
        private val micrositeProvider: MicrositeProvider
    ) : ChatBannedApiService {

        // The microsite is read when isBanned is called; Success keeps only the response's banned
        // flag.
        override fun isBanned(userId: String): Single<NetworkResult<Boolean>> =
            pipelines.resultPipe(api.getBanned(micrositeProvider.microsite, userId), 0) {
                NetworkResult.Success(it.banned)
            }
    }
}
