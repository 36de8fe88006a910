/*
 * Sealed hierarchy of failures to load a video's URL, each carrying the video id; payment failures
 * split into rental and bundle cases, so a `when` can cover every case.
 */
package co.cytero.common.data

import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.VideoId

sealed class LoadUrlException(
    override val message: String,
    val videoId: VideoId
) : Exception(message) {
    class Unplayable(message: String, videoId: VideoId) : LoadUrlException(message, videoId)
    class Geoblocked(message: String, videoId: VideoId) : LoadUrlException(message, videoId)
    sealed class PaymentRequired(message: String, videoId: VideoId) : LoadUrlException(message, videoId) {
        class Rental(message: String, videoId: VideoId) : PaymentRequired(message, videoId)
        /**
         * Only this case carries purchase options, and recommendedBundleId may be null.
         */
        class Bundle(
            message: String,
            videoId: VideoId,
            val recommendedBundleId: BundleId?,
            val bundleIds: List<BundleId>,
            val productIds: List<BundleId>
        ) : PaymentRequired(message, videoId)
    }
}
