/*
 * Decides whether a playable item can be watched by asking the matching url provider and folding
 * its outcome into the three-state VideoAccess. VideoIds go through VideoUrlProvider, where
 * failures arrive as errors. EpgChannelIds go through PlayUrlProvider, whose result type is
 * matched case by case.
 */
package co.cytero.core.data.video

import co.cytero.common.data.LoadUrlException
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.epg.PlayUrlProvider
import io.reactivex.Single

/**
 * Checks if we have access to the video by requesting video url from BO and
 * processing the result.
 */
interface VideoAccessProvider {

    fun hasAccess(playableId: PlayableId): Single<VideoAccess>

    class Impl(
        private val videoUrlProvider: VideoUrlProvider,
        private val playUrlProvider: PlayUrlProvider
    ) : VideoAccessProvider {
        override fun hasAccess(playableId: PlayableId): Single<VideoAccess> {
            // Any other PlayableId type short-circuits to Error without a request.
            return when (playableId) {
                is VideoId -> videoUrlProvider.getVideoUrlData(playableId)
                    .map { VideoAccess.Available as VideoAccess }
                    .onErrorReturn { error ->
                        if (error is LoadUrlException.PaymentRequired) {
                            // Only PaymentRequired failures map to PaymentRequired. Every other
                            // error becomes Error instead of failing the Single.
                            VideoAccess.PaymentRequired
                        } else {
                            VideoAccess.Error
                        }
                    }

                is EpgChannelId -> playUrlProvider.providePlayUrl(playableId).map {
                    // Success means Available, BundlesRequired is treated as a payment case, and
                    // Unavailable becomes Error.
                    when (it) {
                        is PlayUrlProvider.PlayUrlResult.Success -> VideoAccess.Available
                        is PlayUrlProvider.PlayUrlResult.Error.Unavailable -> VideoAccess.Error
                        is PlayUrlProvider.PlayUrlResult.Error.BundlesRequired -> VideoAccess.PaymentRequired
                    }
                }

                else -> Single.just(VideoAccess.Error)
            }
        }
    }

    sealed class VideoAccess {
        object Available : VideoAccess()
        object Error : VideoAccess()
        object PaymentRequired : VideoAccess()
    }
}
