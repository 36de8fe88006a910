/*
 * Decides whether a playing video gets ads and, if so, produces them either as a VMAP URL or as
 * VMAP XML built around an ad tag URL. The consumer's site-level config and the channel's own
 * config are resolved into one enabled config. A source-specific builder then produces the URL,
 * whose placeholders are filled from the video, channel, series and user id. A missing config or
 * builder, and any error in the chain, ends as None.
 */
package co.cytero.core.data.playback.ads

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.videoapp.ads.url.AdsUrlBuilderFactory
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import com.pelrotec.common.ads.UserIdProvider
import io.reactivex.Single
import tv.powr.core.data.playback.url.UrlPlaceholder
import tv.powr.core.data.playback.url.UrlPlaceholdersProcessor

class AdsProviderImpl(
    private val consumerProvider: ConsumerProvider,
    private val adsUrlBuilderFactory: AdsUrlBuilderFactory,
    private val urlPlaceholdersProcessor: UrlPlaceholdersProcessor,
    private val vmapXmlBuilder: VmapXmlBuilder,
    private val userIdProvider: UserIdProvider
) : AdsProvider {

    /**
     * The config is carried next to the URL so the final step can choose between Url and Xml. When
     * no config resolves, both sides are None and the result is None.
     */
    override fun provideAds(playingEntity: PlayingVideoEntity): Single<Optional<VmapAds>> =
        consumerProvider.consumer
            .map { consumer ->
                resolveAdsConfig(consumer.adsConfig, playingEntity).toOptional()
            }
            .flatMap { adsConfig ->
                if (adsConfig is Some<AdsConfig>)
                    Single.zip(
                        buildAdsUrl(adsConfig.value, playingEntity),
                        Single.just(adsConfig)
                    ) { adsUrl, config ->
                        adsUrl to config
                    }
                else Single.just(None to None)
            }
            .map { (adsUrl, adsConfig) ->
                if (adsUrl is Some<String> && adsConfig is Some<AdsConfig>)
                    // A source that is already VMAP passes the processed URL through as is.
                    // Otherwise vmapXmlBuilder wraps the URL, config and video into VMAP XML.
                    Some(
                        if (adsConfig.value.source.isVmap)
                            VmapAds.Url(adsUrl.value)
                        else
                            VmapAds.Xml(
                                vmapXmlBuilder.buildVmapXml(
                                    adsConfig.value,
                                    playingEntity,
                                    adsUrl.value
                                )
                            )
                    )
                else None
            }
            .onErrorReturnItem(None)

    /**
     * Live events and playlists never get ads. Otherwise an enabled channel config wins, and a
     * disabled or absent one falls back to the site config. If that is also null or disabled, the
     * result is null. Example: channel disabled and site enabled gives the site config.
     */
    private fun resolveAdsConfig(
        siteAdsConfig: AdsConfig?,
        playingEntity: PlayingVideoEntity
    ): AdsConfig? {
        val channel = playingEntity.channel
        // Disable ads for Live
        if (playingEntity is PlayingVideoEntity.LiveEvent) {
            return null
        }
        // Ads for playlist are disabled atm.
        if (channel is PlaylistInfoEntity) {
            return null
        }
        // An enabled channel ads config takes precedence over the enabled site-level config
        return ((channel as? ChannelInfoEntity)?.adsConfig?.takeIf { it.isEnabled }
            ?: siteAdsConfig?.takeIf { it.isEnabled })
    }

    /**
     * With no builder for the config's source the result is None. Otherwise zip waits for both the
     * built URL and the user id, then replaces the URL's placeholders using entityPlaceholders.
     */
    private fun buildAdsUrl(
        adsConfig: AdsConfig,
        entity: PlayingVideoEntity
    ): Single<Optional<String>> {
        val adSource = adsConfig.source.source
        val urlBuilder = adsUrlBuilderFactory.create(adSource)
        return if (urlBuilder != null) {
            Single.zip(
                urlBuilder.buildURL(
                    adsConfig,
                    adsConfig.source,
                    entity.video.adsInfo.adsConfig
                ),
                userIdProvider.provideId()
            ) { url, userId ->
                urlPlaceholdersProcessor.process(
                    url,
                    entityPlaceholders(entity, userId)
                ).toOptional()
            }
        } else {
            Single.just(None)
        }
    }

    /**
     * Nullable fields become empty strings and a missing duration becomes "0", so each key always
     * has a value. Series keys are added only for episodes.
     */
    private fun entityPlaceholders(
        entity: PlayingVideoEntity,
        userId: String
    ): MutableMap<UrlPlaceholder, String> {
        val placeholders = mutableMapOf<UrlPlaceholder, String>()
        val channelId = entity.channel.id.value
        val video = entity.video
        placeholders.putAll(
            mapOf(
                UrlPlaceholder.ChannelIdLowerCased to channelId.lowercase(),
                UrlPlaceholder.ChannelName to entity.channel.title,
                UrlPlaceholder.VideoCategory to (video.adsInfo.categoryName ?: ""),
                UrlPlaceholder.VideoDescription to (video.description ?: ""),
                UrlPlaceholder.VideoDuration to (video.adsInfo.duration ?: 0).toString(),
                UrlPlaceholder.VideoExternalId to (video.adsInfo.externalId ?: ""),
                UrlPlaceholder.VideoTitle to video.title,
                UrlPlaceholder.VideoUid to video.id.id,
                UrlPlaceholder.UserId to userId
            )
        )
        if (entity is PlayingVideoEntity.Episode) {
            placeholders[UrlPlaceholder.SeriesDescription] = entity.series.description ?: ""
            placeholders[UrlPlaceholder.SeriesTitle] = entity.series.title
        }
        return placeholders
    }

}
