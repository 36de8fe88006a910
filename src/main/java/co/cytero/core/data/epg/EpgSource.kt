/*
 * Combines each timeline from the timeline provider with the categories fetched for one epg id,
 * and fetches again whenever a new timeline arrives. A failed or empty fetch puts nothing on epg
 * and instead pushes an Error on the separate error stream, so callers need to watch both. The
 * Factory binds the shared services to a given id.
 */
package co.cytero.core.data.epg

import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.data.epg.entities.Category
import co.cytero.core.data.network.NetworkResult

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface EpgSource {

    enum class Error {
        Empty,
        Network
    }

    val epg: Observable<Epg>

    val error: Observable<Error>

    class Impl(
        epgApiService: EpgApiService,
        timelineProvider: TimelineProvider,
        private val epgConverter: EpgConverter,
        epgId: String
    ) : EpgSource {

        // A PublishSubject does not replay, so a subscriber only sees Errors pushed while it is
        // subscribed.
        override val error: PublishSubject<Error> =
            PublishSubject.create()

        // switchMap drops an unfinished fetch when a newer timeline arrives, and
        // replay(1).refCount() shares one upstream among subscribers and hands the latest Epg to
        // late subscribers.
        override val epg: Observable<Epg> =
            timelineProvider.provideTimeline()
                .switchMap { timeline ->
                    epgApiService.fetchEpg(epgId).flatMapObservable { handleEpgResult(it) }
                        .map { categories -> Epg(timeline, categories) }
                }
                .replay(1)
                .refCount()

        // A non-empty success emits one category list. An empty success emits Error.Empty and a
        // network error emits Error.Network; both then complete with no value, so no Epg is built
        // for that timeline.
        private fun handleEpgResult(result: NetworkResult<GetEpgResponse>) =
            when (result) {
                is NetworkResult.Success -> result.data.let {
                    epgConverter.convertToCategories(it.categories, it.liveChannels)
                        .let { categories ->
                            if (categories.isNotEmpty()) {
                                Observable.just(categories)
                            } else {
                                error.onNext(Error.Empty)
                                Observable.empty()
                            }
                        }
                }
                is NetworkResult.Error -> {
                    error.onNext(Error.Network)
                    Observable.empty()
                }
            }
    }

    data class Epg(
        val timeline: TimelineProvider.Timeline,
        val categories: List<Category>
    )

    interface Factory {

        fun create(epgId: String): EpgSource

        class Impl(
            private val epgApiService: EpgApiService,
            private val timelineProvider: TimelineProvider,
            private val epgConverter: EpgConverter
        ) : Factory {

            override fun create(epgId: String): EpgSource =
                EpgSource.Impl(
                    epgApiService = epgApiService,
                    timelineProvider = timelineProvider,
                    epgConverter = epgConverter,
                    epgId = epgId
                )
        }
    }
}
