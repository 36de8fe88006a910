package co.cytero.videoapp.ui.viewmodel.playback.settings.watchlater

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.extenstions.rx2.GlobalDisposable

import io.reactivex.Single

/** The settings sheet's watch later row: adds the playing video to the list, or removes it. */
interface WatchLaterProcessor {

    fun process(entity: PlayingVideoEntity)

    /** The video's catalogue item is taken from the cache, else from the backend. */
    class Impl(
        private val watchLaterSource: WatchLaterSource,
        private val cacheRepository: ICacheRepository,
        private val dataRepository: IDataRepository,
        private val disposable: GlobalDisposable
    ) : WatchLaterProcessor {

        override fun process(entity: PlayingVideoEntity) {
            val uid = entity.video.id.id
            val item = cacheRepository.getItemByUid(uid)?.let { Single.just(it) } ?: dataRepository.getVideo(uid)
            disposable += item.subscribe({
                if (watchLaterSource.isSaved(uid)) watchLaterSource.remove(it) else watchLaterSource.save(it)
            }, { })
        }
    }
}
