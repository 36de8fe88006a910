/*
 * Wraps another VideoUrlProvider: it fetches the url data and the ad user id together, then
 * rewrites placeholders in the url before returning it.
 */
package co.cytero.core.data.video

import co.cytero.core.data.entity.VideoId
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Single
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

/**
 * Applies placeholders processing to the url when it is loaded from BO, before passing it to app.
 */
class VideoUrlPostProcessProvider(
    private val original: VideoUrlProvider,
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val userIdProvider: UserIdProvider
) :
    VideoUrlProvider {
    override fun getVideoUrlData(videoId: VideoId): Single<UrlData> {
        // zip waits for both sources and fails if either one fails, so no url is returned without
        // a user id.
        return Single.zip(
            original.getVideoUrlData(videoId),
            userIdProvider.provideId(),
            { urlData, userId ->
                val placeholders = mapOf(
                    UrlPlaceholder.ChannelId to videoId.id,
                    UrlPlaceholder.UserId to userId
                )
                // Only the url value changes. urlType, paidAccess and drmConfig pass through from
                // the wrapped result.
                urlData.copy(
                    url = UrlData.Url(
                        urlPlaceholdersProcessor.process(
                            urlData.url.value,
                            placeholders
                        ), urlData.url.urlType
                    )
                )
            }
        )
    }
}
