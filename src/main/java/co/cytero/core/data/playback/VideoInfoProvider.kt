/*
 * Loads video metadata for one video or a whole playlist. It reads the cache first and asks the
 * data repository only when the cache returns null. Both methods turn results into VideoInfoEntity
 * and report any failure as None instead of an error, so callers check the Optional rather than
 * handling onError.
 */
package co.cytero.core.data.playback

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.entity.PlaylistId
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.entity.toVideoInfoEntity

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some

import io.reactivex.Single

interface VideoInfoProvider {
    fun getVideo(id: VideoId): Single<Optional<VideoInfoEntity>>

    fun getVideos(playlistId: PlaylistId): Single<Optional<List<VideoInfoEntity>>>

    class Impl(private val dataRepository: IDataRepository, private val cacheRepository: ICacheRepository) : VideoInfoProvider {
        override fun getVideo(id: VideoId): Single<Optional<VideoInfoEntity>> {
            // A cache hit is wrapped in Single.just; onErrorReturnItem covers both a failed fetch
            // and a failure inside toVideoInfoEntity.
            return (cacheRepository.getItemByUid(id.id)?.let { Single.just(it) }
                ?: dataRepository.getVideo(id.id))
                .map<Optional<VideoInfoEntity>> { Some(it.toVideoInfoEntity()) }
                .onErrorReturnItem(None)
        }

        override fun getVideos(playlistId: PlaylistId): Single<Optional<List<VideoInfoEntity>>> {
            // Ad items are dropped, so a playlist made only of ads yields Some of an empty list,
            // not None.
            return (cacheRepository.getPlaylistItems(playlistId.value)?.let { Single.just(it) }
                ?: dataRepository.getPlaylistVideos(playlistId.value))
                .map { it.mapNotNull {  item ->  if (!item.isAds) item.toVideoInfoEntity() else null } }
                .map<Optional<List<VideoInfoEntity>>> { Some(it) }
                .onErrorReturnItem(None)
        }
    }
}
