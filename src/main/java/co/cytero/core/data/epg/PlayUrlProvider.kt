/*
 * Requests a channel's stream url from the play-url API and turns the response into one of three
 * outcomes: a url, a list of bundle ids paired with the channel id, or Unavailable.
 */
package co.cytero.core.data.epg

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import co.cytero.core.data.network.service.PlayUrlApiService

import io.reactivex.Single

interface PlayUrlProvider {

    sealed class PlayUrlResult {
        data class Success(val url: String) : PlayUrlResult()

        sealed class Error : PlayUrlResult() {
            data class BundlesRequired(
                val bundleIds: List<BundleId>,
                val channelId: EpgChannelId
            ) : Error()

            object Unavailable : Error()
        }
    }

    fun providePlayUrl(channelId: EpgChannelId): Single<PlayUrlResult>

    class Impl(private val playUrlApiService: PlayUrlApiService) :
        PlayUrlProvider {

        override fun providePlayUrl(channelId: EpgChannelId): Single<PlayUrlResult> =
            playUrlApiService.getEpgUrl(channelId).map { result ->
                when (result) {
                    is NetworkResult.Success -> with(result.data) {
                        // A missing success flag counts as success, so only an explicit false
                        // rejects a non-empty url. For example, success = null with a url set
                        // yields Success.
                        if (success != false && !url.isNullOrEmpty()) {
                            PlayUrlResult.Success(url)
                        } else if (!bundleIds.isNullOrEmpty()) {
                            // Reached when there is no usable url but bundle ids are present; each
                            // raw id is wrapped in BundleId, and the requested channel id is
                            // attached.
                            PlayUrlResult.Error.BundlesRequired(
                                bundleIds.map { BundleId(it) },
                                channelId
                            )
                        } else {
                            // Neither a usable url nor bundle ids were returned; any non-Success
                            // network result also ends up as Unavailable.
                            PlayUrlResult.Error.Unavailable
                        }
                    }
                    else -> PlayUrlResult.Error.Unavailable
                }
            }
    }
}
