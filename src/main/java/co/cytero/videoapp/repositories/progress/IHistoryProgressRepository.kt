package co.cytero.videoapp.repositories.progress

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.api.model.progress.SeriesProgressState
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.continuewatching.ContinueWatchingApiService
import co.cytero.core.data.network.NetworkResult
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** How far the user has watched items: the items begun and not finished, from the backend. */
interface IHistoryProgressRepository {

    /** Emits after each reload of the history (at each session start). */
    fun reloaded(): Observable<Unit>

    /** The progress on [video] (on a series: the episode being watched), or null for none. */
    fun getProgressState(video: VideoItem): IProgressState?

    class Impl(
        service: ContinueWatchingApiService,
        sessionTypeSource: SessionTypeSource,
        disposable: GlobalDisposable,
        schedulers: SchedulersSet
    ) : IHistoryProgressRepository {

        private data class Progress(override val id: String?, override val isFinished: Boolean) : IProgressState

        private val reloaded = PublishSubject.create<Unit>()

        @Volatile
        private var states: Map<String, IProgressState> = emptyMap()

        init {
            disposable += sessionTypeSource.sessionType
                .switchMapSingle { service.requestContinueWatching() }
                .subscribeOn(schedulers.io)
                .subscribeNoErrors { result ->
                    val items = (result as? NetworkResult.Success)?.data?.items.orEmpty()
                    val map = HashMap<String, IProgressState>()
                    // The list is newest first: the first episode of a series is the one to resume.
                    for (item in items.asReversed()) {
                        map[item.uid] = Progress(item.uid, false)
                        item.seriesUid?.let { map[it] = SeriesProgressState(item.uid, false) }
                    }
                    states = map
                    reloaded.onNext(Unit)
                }
        }

        override fun reloaded(): Observable<Unit> = reloaded

        override fun getProgressState(video: VideoItem): IProgressState? = states[video.uid]
    }
}
