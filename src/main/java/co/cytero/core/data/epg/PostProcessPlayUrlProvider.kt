/*
 * Wraps another PlayUrlProvider, running its lookup alongside a user-id lookup and filling the
 * channel id and user id into the placeholders of a successful url.
 */
package co.cytero.core.data.epg

import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.PlayUrlProvider.PlayUrlResult

import com.pelrotec.common.ads.UserIdProvider

import io.reactivex.Single

import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

class PostProcessPlayUrlProvider(
    private val original: PlayUrlProvider,
    private val userIdProvider: UserIdProvider,
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor
) : PlayUrlProvider {
    /**
     * zip waits for both Singles and fails if either one fails, even when the wrapped result is an
     * Error that would not use the user id.
     */
    override fun providePlayUrl(channelId: EpgChannelId): Single<PlayUrlResult> =
        Single.zip(
            original.providePlayUrl(channelId),
            userIdProvider.provideId()
        ) { url, userId ->
            if (url is PlayUrlResult.Success) {
                val placeholdersMap = mapOf(
                    UrlPlaceholder.ChannelId to channelId.id,
                    UrlPlaceholder.UserId to userId
                )
                val processedUrl = urlPlaceholdersProcessor.process(
                    url.url,
                    placeholdersMap
                )
                url.copy(url = processedUrl)
            } else {
                // Error results pass through unchanged.
                url
            }
        }

}
