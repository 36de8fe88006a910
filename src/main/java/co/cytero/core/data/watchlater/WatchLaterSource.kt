/*
 * Mirrors the watch-later list in a subject that each session change reloads. Save and remove
 * change the subject at once; each then calls the backend, loads the list again and replaces the
 * local copy with it.
 */
package co.cytero.core.data.watchlater

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.api.CyteroApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/** The user's watch-later list, kept at the backend. */
interface WatchLaterSource {

    /** The list, once loaded and after each change; loaded again at each session start. */
    val content: Observable<List<VideoItem>>

    fun isSaved(uid: String): Boolean

    fun save(item: VideoItem)

    fun remove(item: VideoItem)

    fun isInWatchLater(entity: PlayingVideoEntity): Observable<Boolean>

    class Impl(
        private val api: CyteroApi,
        private val micrositeProvider: MicrositeProvider,
        sessionTypeSource: SessionTypeSource,
        private val disposable: GlobalDisposable,
        private val schedulers: SchedulersSet
    ) : WatchLaterSource {

        // Has no value until the first session event or load, so every read of value goes through
        // orEmpty.
        override val content: BehaviorSubject<List<VideoItem>> = BehaviorSubject.create()

        init {
            // No list before a session; a failed load leaves an empty list.
            disposable += sessionTypeSource.sessionType
                .switchMapSingle {
                    // switchMapSingle drops a load still running when the session changes, so an
                    // older session's list cannot arrive last.
                    if (it == SessionTypeSource.SessionType.Unknown) Single.just(emptyList())
                    else load()
                }
                .subscribeNoErrors(content::onNext)
        }

        override fun isSaved(uid: String): Boolean = content.value.orEmpty().any { it.uid == uid }

        // Puts the item first and drops any earlier entry with the same uid, so saving twice keeps
        // one copy.
        override fun save(item: VideoItem) {
            // The list changes at once; the backend's list replaces it once the call is done.
            content.onNext(listOf(item) + content.value.orEmpty().filter { it.uid != item.uid })
            // If the add call fails, andThen never runs load, so the list stays as set just above.
            update(api.addToWatchLater(micrositeProvider.microsite, item.uid).andThen(load()))
        }

        override fun remove(item: VideoItem) {
            content.onNext(content.value.orEmpty().filter { it.uid != item.uid })
            update(api.removeFromWatchLater(micrositeProvider.microsite, item.uid).andThen(load()))
        }

        // Matches the entity's video id against the item uids and emits only when the answer
        // flips.
        override fun isInWatchLater(entity: PlayingVideoEntity): Observable<Boolean> =
            content.map { list -> list.any { it.uid == entity.video.id.id } }.distinctUntilChanged()

        // On error the load yields the current list, so a failed reload changes nothing.
        private fun load(): Single<List<VideoItem>> =
            api.getWatchLater(micrositeProvider.microsite)
                .subscribeOn(schedulers.io)
                .onErrorReturn { content.value.orEmpty() }

        private fun update(call: Single<List<VideoItem>>) {
            // Errors reach the empty handler and are dropped.
            disposable += call.subscribe(content::onNext) { }
        }
    }
}
