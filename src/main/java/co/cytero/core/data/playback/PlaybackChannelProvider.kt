/*
 * Resolves a channel and its videos. Cached channel details are used before falling back to the
 * data repository, and failures become None instead of errors. getVideosForChannel chains onto
 * getChannelDetails and loads channel items only when a channel was found, mapping each item to a
 * VideoInfoEntity.
 */
package co.cytero.core.data.playback

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.data.entity.ChannelId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoInfoEntity
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable

interface PlaybackChannelProvider {
    fun getVideosForChannel(id: ChannelId): Observable<Optional<List<VideoInfoEntity>>>
    fun getChannelDetails(id: ChannelId): Observable<Optional<Channel>>

    class Impl(
        private val dataRepository: IDataRepository,
        private val cacheRepository: ICacheRepository,
    ) : PlaybackChannelProvider {
        override fun getChannelDetails(id: ChannelId): Observable<Optional<Channel>> {
            // The cache lookup runs when this method is called, not on subscription; a hit emits
            // once without touching the data repository.
            return cacheRepository.getChannelByUid(id.value)
                ?.let { Observable.just<Optional<Channel>>(Some(it)) }
                ?: dataRepository.getChannelDetails(id.value)
                    .toObservable()
                    .map<Optional<Channel>> { Some(it) }
                    .onErrorReturnItem(None)
        }

        override fun getVideosForChannel(id: ChannelId): Observable<Optional<List<VideoInfoEntity>>> {
            return getChannelDetails(id)
                .switchMap { optionalChannel ->
                    if (optionalChannel is Some) {
                        dataRepository
                            .onChannelItemsLoaded(optionalChannel.value)
                            .map<Optional<List<VideoInfoEntity>>> { videoItems ->
                                Some(videoItems.map { it.toVideoInfoEntity() })
                            }
                            .onErrorReturnItem(None)
                    } else {
                        Observable.just(None)
                    }
                }

        }
    }
}
