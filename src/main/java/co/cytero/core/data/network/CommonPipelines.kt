package co.cytero.core.data.network

import io.reactivex.Single

interface CommonPipelines {

    /**
     * Runs [source], retrying it [retries] times, maps its body with [mapper] and turns any error
     * into [NetworkResult.Error], so the returned Single never fails.
     */
    fun <T, R> resultPipe(
        source: Single<T>,
        retries: Int,
        mapper: (T) -> NetworkResult<R>
    ): Single<NetworkResult<R>>

    class Impl : CommonPipelines {
        override fun <T, R> resultPipe(
            source: Single<T>,
            retries: Int,
            mapper: (T) -> NetworkResult<R>
        ): Single<NetworkResult<R>> =
            source.retry(retries.toLong())
                .map { mapper(it) }
                .onErrorReturn { NetworkResult.Error(it) }
    }
}
