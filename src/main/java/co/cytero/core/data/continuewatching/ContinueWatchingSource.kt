/*
 * Exposes a stream of the continue-watching list. It refetches from the API once on subscription,
 * and again whenever the session type changes or the history progress repository reloads.
 * Successful responses are emitted as Some, and every other result as None.
 */
package co.cytero.core.data.continuewatching

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItems
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.network.NetworkResult
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable

interface ContinueWatchingSource {
    fun provideContinueWatching(): Observable<Optional<VideoItems>>

    class Impl(
        private val service: ContinueWatchingApiService,
        private val sessionTypeSource: SessionTypeSource,
        private val historyRepository: IHistoryProgressRepository,
        private val schedulers:SchedulersSet
    ) : ContinueWatchingSource {


        override fun provideContinueWatching(): Observable<Optional<VideoItems>> {
             // The merged sources only trigger a fetch, and their values are ignored.
             // startWith(Unit) forces a first request before either source emits.
             return Observable.merge(sessionTypeSource.sessionType,historyRepository.reloaded())
                .startWith(Unit)
                 .switchMapSingle {
                     service.requestContinueWatching()
                 }
                 .map {
                     if (it is NetworkResult.Success) {
                         val data =it.data
                         // totalPages is overwritten on the received object itself, so any other
                         // holder of this VideoItems also sees 2.
                         data.totalPages=2
                         Some(data)
                     } else {
                         // A non-Success result becomes an empty value instead of an error.
                         None
                     }
                 }.subscribeOn(schedulers.io)


        }

    }
}
