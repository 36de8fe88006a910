/*
 * Keeps lock-icon flags on cached video items in step with the enable flag from
 * LockIconEnabledSource, and only for a consumer whose funnel is set. One subscription rewrites
 * every cached item whenever the flag emits and publishes the items that should show a lock. The
 * other sets the flag on each newly put item using the latest flag value.
 */
package co.cytero.common.funnel.lock

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.video.LockIconEnabledSource
import co.cytero.extenstions.rx2.withLatestFrom
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

//TODO: Delete it after migration to LockIconEnabledService
@Suppress("unused")
@Deprecated("Will be removed after migration to new discover. use: LockIconEnabledService")
class LockIconService(
    private val cacheRepository: ICacheRepository,
    private val consumerProvider: ConsumerProvider,
    private val lockIconEnabledSource: LockIconEnabledSource
) : ILockIconService {

    /**
     * Lists go only to current subscribers, so a late subscriber waits for the next flag emission.
     */
    private val lockIconsToShowSubject = PublishSubject.create<List<VideoItem>>()
    private val lockIconsToShow: Observable<List<VideoItem>> = lockIconsToShowSubject

    private val disposables = CompositeDisposable()

    init {
        disposables.add(
            getConsumerWithFunnel()
                .flatMapObservable {
                    // Each flag emission rebuilds the list from the whole cache, changing every
                    // item in place before filtering.
                    lockIconEnabledSource.lockIconEnabled
                        .map { isEnabled ->
                            cacheRepository.getAllItems().map { entry ->
                                val videoItem = entry.value
                                videoItem.isLockIconVisible = getLockIconVisibility(videoItem, isEnabled)
                                videoItem
                            }.filter { it.isLockIconVisible }
                        }
                }
                .subscribe { lockIconsToShowSubject.onNext(it) }
        )
        disposables.add(
            getConsumerWithFunnel()
                .flatMapObservable {
                    // Only items put after this subscribes are handled here; items already cached
                    // are updated by the first subscription.
                    cacheRepository.onPutItem()
                        .withLatestFrom(lockIconEnabledSource.lockIconEnabled)
                }
                .subscribe { pair ->
                    pair.first.isLockIconVisible = getLockIconVisibility(pair.first, pair.second)
                }
        )
    }

    override fun getLockIconsToShow(): Observable<List<VideoItem>> = lockIconsToShow

    private fun getConsumerWithFunnel(): Maybe<Consumer> {
        return consumerProvider.consumer
            .filter { it.funnel != null }
    }

    private fun getLockIconVisibility(videoItem: VideoItem, lockIconEnabled: Boolean): Boolean {
        // Example: enabled, and not free, not live and not a series, gives true; any one of free,
        // live or series gives false.
        return lockIconEnabled
                && !videoItem.freeToWatch
                && !videoItem.isLiveEvent
                && !videoItem.isSeries
    }

}
