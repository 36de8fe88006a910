/*
 * Fetches play URLs for videos and EPG channels in the current microsite and wraps each response
 * in a NetworkResult through the shared pipeline. The typed ids are unwrapped to their string id
 * before they reach the path.
 */
package co.cytero.core.data.network.service

import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.PlayUrlApi
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import io.reactivex.Single

interface PlayUrlApiService {

    fun getVideoUrl(videoId: VideoId): Single<NetworkResult<VideoUrlResponse>>

    /**
     * Success carries the whole EpgUrlResponse, and all its fields are nullable, so callers check
     * success, url and bundleIds themselves.
     */
    fun getEpgUrl(channelId: EpgChannelId): Single<NetworkResult<EpgUrlResponse>>

    class Impl(
        private val api: PlayUrlApi,
        private val micrositeProvider: MicrositeProvider,
        private val pipelines: CommonPipelines
    ) : PlayUrlApiService {

        // HTTP errors (such as a geo-block's 403) arrive as NetworkResult.Error with the HttpException.
        override fun getVideoUrl(videoId: VideoId): Single<NetworkResult<VideoUrlResponse>> =
            pipelines.resultPipe(api.getVideoUrl(micrositeProvider.microsite, videoId.id), 0) {
                NetworkResult.Success(it)
            }

        // MicrositeProvider is read at call time, so a Single built before the microsite changes
        // still targets the old one.
        override fun getEpgUrl(channelId: EpgChannelId): Single<NetworkResult<EpgUrlResponse>> =
            pipelines.resultPipe(api.getEpgUrl(micrositeProvider.microsite, channelId.id), 0) {
                NetworkResult.Success(it)
            }
    }
}
