/*
 * Prepares a video item for playback on the io scheduler. First it waits for the item's series
 * when one is needed, then it refills the item's URL, DRM config and paid-access flag from the URL
 * provider. The item is changed in place, and that same instance is emitted.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.video.VideoUrlProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

interface PrepareManager {

    fun prepare(videoItem: VideoItem): Observable<VideoItem>

    class Impl(
        private val dataRepository: IDataRepository,
        private val cacheRepository: ICacheRepository,
        private val videoUrlProvider: VideoUrlProvider
    ) : PrepareManager {

        override fun prepare(videoItem: VideoItem): Observable<VideoItem> {
            return Observable.just(videoItem)
                .flatMap { cacheSeriesIfNeeded(it).toObservable() }
                .flatMap { fillVideoUrl(it).toObservable() }
                .subscribeOn(Schedulers.io())
        }

        // Known load failures put a placeholder URL on the item, but the error still reaches the
        // subscriber because doOnError only observes it.
        private fun fillVideoUrl(videoItem: VideoItem): Single<VideoItem> {
            // Clearing first means a failure of any other type leaves no old URL behind.
            videoItem.clearUrl()
            return videoUrlProvider
                .getVideoUrlData(VideoId(videoItem.uid))
                .map {
                    videoItem.setUrl(it.url.value, it.url.urlType)
                    videoItem.drmConfig = it.drmConfig
                    videoItem.paidAccess = it.paidAccess
                    videoItem
                }.doOnError { e ->
                    when (e) {
                        is LoadUrlException.Unplayable -> videoItem.setUrl("video/unplayable")
                        is LoadUrlException.Geoblocked -> videoItem.setUrl("video/geoblocked")
                        is LoadUrlException.PaymentRequired -> videoItem.setUrl("video/private")
                    }
                }
        }

        private fun cacheSeriesIfNeeded(videoItem: VideoItem): Single<VideoItem> {
            val seriesUid = videoItem.seriesUid ?: return Single.just(videoItem)
            // With no series, or with the series already cached, the item passes straight through;
            // otherwise it waits on getSeries and the fetched value is dropped.
            return cacheRepository.getItemByUid(seriesUid)?.let { Single.just(videoItem) }
                ?: dataRepository.getSeries(seriesUid)
                    .map { videoItem }
        }
    }

}
