/*
 * Serves movies, series, channels, channel item pages, moments, GIFs and account changes by
 * combining ICacheRepository with CyteroApi. Several lookups read the cache first, fall back to
 * the API, and write successful results back to the cache. Channel item lists are loaded in pages
 * of maxPageSize, and their progress is tracked in LoadingItemsState. onChannelItemsLoaded
 * re-reads the cache whenever that state reports a change, and it calls
 * loadMoreChannelItemsIfNeeded while nothing is cached yet. Load starts and their results run
 * under this object's lock, so state checks and cache writes do not interleave. The microsite and
 * session are read through functions on each call, so the current values are used.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.SeriesData
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.data.continuewatching.ContinueWatchingSource
import co.cytero.core.data.watchlater.WatchLaterSource
import co.cytero.videoapp.api.CyteroApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.DateUtils

import com.gojuno.koptional.None
import com.gojuno.koptional.Some
import com.gojuno.koptional.toOptional
import com.pelrotec.common.ads.AdsPrivacyService

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import tv.powr.logger.Log

/**
 * microsite and session are functions evaluated on every call, not stored values. gifTimeUnit
 * scales the retry delays in createGif and defaults to seconds.
 */
class DataRepository(private val mCacheRepository: ICacheRepository,
                     private val microsite: () -> String,
                     private val mCyteroApi: CyteroApi,
                     private val session: () -> Session,
                     private val mChannelsItemsLoadingState: LoadingItemsState,
                     private val adsPrivacyService: AdsPrivacyService,
                     private val watchLaterSource: WatchLaterSource,
                     private val continueWatchingSource: ContinueWatchingSource,
                     private val gifTimeUnit: TimeUnit = TimeUnit.SECONDS
) : IDataRepository {

    /**
     * Page index for every paged request is ceil(cachedCount / 20): 0 cached items give page 0, 40
     * give page 2, 45 give page 3.
     */
    private val maxPageSize: Int
        get() = 20

    /**
     * A cached item is returned only if it already carries movieData; an item cached without it,
     * for example from a channel list, causes a fetch. The cache is read when this method is
     * called, not when the Single is subscribed.
     */
    override fun getMovie(uid: String): Single<VideoItem> {
        // May return null, which leads to the API path.
        val item = mCacheRepository.getItemByUid(uid)
        return if (item?.movieData != null) {
            Single.just(item)
        } else mCyteroApi.getMovie(microsite(), uid)
                .filter { movieData -> movieData.video != null }
                .map { movieData ->
                    val newVideoItem = movieData.video!!
                    // The video is detached before the response is attached as movieData, so the
                    // item and its movie data do not refer to each other. If the response has no
                    // video, the filter empties the Maybe and toSingle fails with
                    // NoSuchElementException.
                    movieData.video = null
                    newVideoItem.movieData = movieData
                    newVideoItem
                }
                .doOnSuccess { mCacheRepository.putItem(it) }
                .toSingle()
    }

    /**
     * The cache read is wrapped in an Optional because RxJava cannot emit null. It runs on
     * subscription on the io scheduler. On a miss, each extra is cached as an item and the list is
     * stored under the movie uid.
     */
    override fun getMovieExtras(movieUid: String): Single<List<VideoItem>> {
        return Single.fromCallable { mCacheRepository.getMovieExtras(movieUid).toOptional() }
                .flatMap { extras ->
                    if (extras is Some) {
                        Single.just(extras.value)
                    } else {
                        mCyteroApi.getMovieExtras(microsite(), movieUid)
                                .doOnSuccess {
                                    for (ex in it) {
                                        mCacheRepository.putItem(ex)
                                    }
                                    mCacheRepository.putMovieExtras(movieUid, it)
                                }
                    }
                }.subscribeOn(Schedulers.io())
    }

    /**
     * Any cached item with this uid is returned as-is, whether or not it was built from series
     * data. The cache is read at call time on the calling thread.
     */
    override fun getSeries(uid: String): Single<VideoItem> {
        val item = mCacheRepository.getItemByUid(uid)
        return if (item != null) {
            Single.just(item)
        } else {
            mCyteroApi.getSeries(microsite(), uid)
                    .map { VideoItem.fromSeries(it) }
                    .doOnSuccess { mCacheRepository.putItem(it) }
        }
    }

    /**
     * The cache is never read here; each successful response replaces the stored channel list.
     */
    override fun getChannels(): Single<List<Channel>> {
        return mCyteroApi.getChannels(microsite())
                .doOnSuccess { mCacheRepository.putChannels(it) }
    }

    /**
     * The order matters: nulls are dropped, missing types are set to "channel", and only then is
     * support filtered. Without this, untyped channels would be judged with a null type. Only the
     * supported channels are cached for the directory.
     */
    override fun getDirectoryChannels(directoryId: String): Single<List<Channel>> {
        return mCyteroApi.getDirectoryChannels(microsite(), directoryId)
                .map { it.channels.filterNotNull() }
                .doOnSuccess { setDefaultChannelTypeIfNeed(it) }
                .map { it.filter { it.isSupportedChannelType } }
                .doOnSuccess { mCacheRepository.putDirectoryChannels(directoryId, it) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Mutates the Channel objects in place, so callers holding them see the new type.
     */
    private fun setDefaultChannelTypeIfNeed(list: List<Channel>) {
        list.forEach {
            it.type = it.type ?: "channel"
        }
    }

    /**
     * Passes straight through without caching.
     */
    override fun getVideoByGuid(uid: String): Single<VideoItem> {
        return mCyteroApi.getVideoByGuid(microsite(), uid)
    }

    /**
     * Copies the ad-tracking flag and advertising id into the current session. It emits true only
     * after both are set.
     */
    override fun receiveStartInfo(): Single<Boolean> {
        return adsPrivacyService
                .adsPrivacyConfiguration
                .map {
                    session().isLimitAdTracking = it.limitAdTracking
                    session().gaid = it.userAdvertisingId
                    true
                }
                .subscribeOn(Schedulers.io())
    }

    override fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse> {
        val timeouts = arrayListOf<Int>(15, 5, 5, 5)
        // The range has one more index than there are delays, so the extra index marks the point
        // of giving up. The errors are paired 0→15, 1→5, 2→5, 3→5, and the fifth error, at index
        // 4, is thrown. That makes five attempts in all and 30 units of waiting.
        val range = Observable.range(0, timeouts.size + 1)
        // Picks the delay before each retry; once all delays are used up the error is rethrown
        val retryDelay = BiFunction { throwable: Throwable?, index: Int ->
            return@BiFunction if (index == timeouts.size) throw throwable!!
            else timeouts[index]
        }

        return mCyteroApi.createGif(videoUid, GifRequest(timeMarker))
                .toObservable()
                .retryWhen {
                    // A throw inside the zipper ends the zipped stream with that error, which
                    // retryWhen then passes on as the final failure.
                    it.zipWith(range, retryDelay).flatMap {
                        // Each timer tick makes retryWhen resubscribe to the createGif request.
                        Observable.timer(it.toLong(), gifTimeUnit)
                    }
                }
    }

    /**
     * No scheduler is applied, so the call runs wherever it is subscribed.
     */
    override fun resetPassword(email: String): Single<ResetPasswordResponse> {
        return mCyteroApi.resetPassword(ResetPasswordRequest(email))
    }

    override fun changeEmail(email: String, password: String): Single<ChangeEmailResponse> {
        return mCyteroApi.changeEmail(ChangeEmailBody(email, password))
                .subscribeOn(Schedulers.io())
    }

    override fun changePassword(currentPassword: String, newPassword: String): Single<ChangePasswordResponse> {
        return mCyteroApi.changePassword(ChangePasswordBody(currentPassword, newPassword))
                .subscribeOn(Schedulers.io())
    }

    /**
     * A null dateOfBirth sends null.
     */
    override fun changeUserDetails(firstName: String,
                                          lastName: String,
                                          gender: Gender,
                                          dateOfBirth: Calendar?): Single<ChangeUserDetailsResponse> {
        return mCyteroApi.changeUserDetails(ChangeUserDetailsBody(firstName,
                lastName,
                gender.apiValue,
                dateOfBirth?.let {
                    // The date is formatted with USER_DETAILS_DATE_FORMAT and parsed as Int. toInt
                    // throws NumberFormatException if the formatted text is not all digits.
                    DateUtils.USER_DETAILS_DATE_FORMAT.format(it.timeInMillis).toInt()
                }))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Every fetched video overwrites the cached item with the same uid.
     */
    override fun getVideo(videoUid: String): Single<VideoItem> {
        return mCyteroApi.getVideo(microsite(), videoUid)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { mCacheRepository.putItem(it) }
    }

    /**
     * The cache is not read here; the result is stored under the playlist id.
     */
    override fun getPlaylistVideos(id: String): Single<List<VideoItem>> {
        return mCyteroApi.getPlaylistVideos(microsite(), id)
                .subscribeOn(Schedulers.io())
                .doOnSuccess { mCacheRepository.putPlaylistItems(id, it) }
    }

    /**
     * The series (possibly from the cache) and its episodes are requested together. zip fails if
     * either fails.
     */
    override fun getSeriesEpisodes(seriesUid: String): Single<Array<Array<VideoItem>>> {
        // The cached value is read at call time, and a hit skips both requests.
        val cached = mCacheRepository.getSeriesEpisodes(seriesUid)
        return if (cached != null) {
            Single.just(cached)
        } else {
            // The result is an array of seasons, each an array of episodes, with nulls removed at
            // both levels. For example, [[a, null], null, [b]] becomes [[a], [b]].
            Single.zip(getSeries(seriesUid),
                    mCyteroApi.getEpisodes(microsite(), seriesUid),
                    BiFunction { series, listSeasons ->
                        listSeasons.filterNotNull()
                                .map { list ->
                                    list.filterNotNull().map {
                                        if (series.title != null) {
                                            // Replaces any seriesData the episode already had.
                                            // Episodes keep theirs only when the series has no
                                            // title.
                                            it.seriesData = SeriesData().apply { title = series.title }
                                        }
                                        it
                                    }.toTypedArray()
                                }
                                .toTypedArray()
                    })
                    .doOnSuccess { result ->
                        mCacheRepository.putSeriesEpisodes(seriesUid, result)
                        // Each episode is also cached individually, so getMovie and getSeries can
                        // later find it by uid.
                        result.flatten().forEach { mCacheRepository.putItem(it) }
                    }
        }
    }

    /**
     * Same cache-or-fetch flow as getMovieExtras, except the list is stored before its items.
     */
    override fun getSeriesExtras(seriesUid: String): Single<List<VideoItem>> {
        return Single.fromCallable { mCacheRepository.getSeriesExtras(seriesUid).toOptional() }
                .flatMap { extras ->
                    if (extras is Some) {
                        Single.just(extras.value)
                    } else {
                        mCyteroApi.getSeriesExtras(microsite(), seriesUid)
                                .doOnSuccess {
                                    mCacheRepository.putSeriesExtras(seriesUid, it)
                                    for (ex in it) {
                                        mCacheRepository.putItem(ex)
                                    }
                                }
                    }
                }.subscribeOn(Schedulers.io())
    }

    override fun loadEpg(assetId: String): Single<GetEpgResponse> {
        return mCyteroApi.loadEpg(microsite(), assetId)
                .subscribeOn(Schedulers.io())
    }

    /**
     * watchList and continue channels stream from their own sources. Each emission is written to
     * the cache through onMoreLoaded on the main thread, and errors are recorded in the loading
     * state as well as passed on.
     */
    override fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>> {
        return when {
            ch.type == "watchList" -> {
                watchLaterSource.content
                        .map { ArrayList(it) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val items = VideoItems()
                            items.items = it
                            onMoreLoaded(ch, items)
                        }
                        .doOnError {
                            mChannelsItemsLoadingState.onLoadingError(ch.channelId, it)
                        }
            }
            ch.type == "continue" -> {
                continueWatchingSource.provideContinueWatching()
                        .map { if (it is Some) it.value.items ?: arrayListOf() else arrayListOf() }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val items = VideoItems()
                            items.items = it
                            onMoreLoaded(ch, items)
                        }
                        .doOnError {
                            mChannelsItemsLoadingState.onLoadingError(ch.channelId, it)
                        }
            }
            else -> {
                // The channel itself is the first trigger and each item-changed event is another;
                // the events are listened to first, so the end of a load that the first trigger
                // starts is not missed. Every trigger re-reads the cache. While the cache is empty
                // a load is requested, and nothing is emitted until items exist or loading has
                // failed. A failure emits an empty list.
                Observable.merge(mChannelsItemsLoadingState.onItemChanged(ch.channelId),
                        Observable.just(ch))
                        .map { mCacheRepository.getChannelsItems(ch.channelId).toOptional() }
                        .doOnNext { if (it is None) loadMoreChannelItemsIfNeeded(ch) }
                        .filter { it is Some || isChannelFailLoading(ch.channelId) }
                        .map { it.toNullable() ?: arrayListOf<VideoItem>() }
            }
        }
    }

    /**
     * Lets onChannelItemsLoaded emit an empty list after a failure instead of waiting forever.
     */
    private fun isChannelFailLoading(channelId: String): Boolean {
        return mChannelsItemsLoadingState.getState(channelId) == LoadingItemsState.State.FAIL_LOADING
    }

    /**
     * The page index is derived from the cached count, as in every paged request here.
     */
    private fun loadDynamicChannelsItems(ch: Channel, currentSize: Int): Single<out IVideosResponse<out Any>?> {
        val dynamicVideoType = ch.dynamicVideoType
        return mCyteroApi.getDynamicVideoItems(microsite(), ch.dynamicType, dynamicVideoType,
                ceil(currentSize.toDouble() / maxPageSize).toInt(), maxPageSize)
    }

    /**
     * contentType selects the endpoint. Any other value, including null, uses getVideos.
     */
    private fun loadDefaultChannelsItems(ch: Channel, currentSize: Int): Single<out IVideosResponse<out Any>?> {
        return when (ch.contentType) {
            "series" ->
                mCyteroApi.getChannelsSeries(microsite(), ch.channelId,
                        ceil(currentSize.toDouble() / maxPageSize).toInt(), maxPageSize)
            "movies" ->
                mCyteroApi.getChannelsMovies(microsite(), ch.channelId,
                        ceil(currentSize.toDouble() / maxPageSize).toInt(), maxPageSize)
            "liveEvents" ->
                loadLiveEvents(ch.channelId, currentSize)
            else ->
                mCyteroApi.getVideos(microsite(), ch.channelId,
                        ceil(currentSize.toDouble() / maxPageSize).toInt(), maxPageSize)
        }
    }

    /**
     * Also serves liveEvents channels through loadDefaultChannelsItems.
     */
    override fun loadLiveEvents(channelId: String, currentSize: Int): Single<VideoItems> {
        return mCyteroApi.getLiveEvents(microsite(),
                channelId, ceil(currentSize.toDouble() / maxPageSize).toInt(), maxPageSize)
    }

    /**
     * Only the DEF and IDLE states start a load; any other state just logs. Because the check and
     * onLoadingStart happen under one lock, two concurrent triggers cannot both pass the check if
     * onLoadingStart moves the state out of DEF or IDLE.
     */
    override fun loadMoreChannelItemsIfNeeded(channel: Channel) {
        synchronized(this) {
            val channelId = channel.channelId
            val state = mChannelsItemsLoadingState.getState(channelId)
            when (state) {
                LoadingItemsState.State.DEF,
                LoadingItemsState.State.IDLE -> {
                    Log.d(message = "Load more needed for: " + channel.channelId)
                    mChannelsItemsLoadingState.onLoadingStart(channel.channelId)
                    // No cached items count as 0, which requests page 0.
                    val currentSize = mCacheRepository.getChannelsItems(channel.channelId)?.size ?: 0
                    (if (channel.isDynamic) loadDynamicChannelsItems(channel, currentSize)
                    else loadDefaultChannelsItems(channel, currentSize))
                            .toObservable()
                            .subscribe(
                                    {
                                        // A page without items still ends the load.
                                        if (it != null) {
                                            // Runs on the thread where the API Single emits, and
                                            // takes the same lock.
                                            onMoreLoaded(channel, it)
                                        }
                                    },
                                    {
                                        // Records the failure so waiting observers can stop
                                        // filtering it out.
                                        onLoadingError(channel, it)
                                    }
                            )
                }
                else -> {
                    Log.d(message = "Loading does not required: " + channel.channelId
                            + ", state:" + state)
                }
            }
        }
    }

    /**
     * If receivedItems is null, the cache is untouched but onLoadingDone still receives the
     * response. Each item is cast to VideoItem and tagged with its channel.
     */
    @Synchronized
    private fun onMoreLoaded(channel: Channel, response: IVideosResponse<out Any?>) {
        response.receivedItems()?.let {
            it.forEach { item ->
                (item as VideoItem).channel = channel
            }
            // For these two channel types, each emission replaces the stored items; other channels
            // append each new page to what is already cached.
            if (channel.type == "watchList"
                    || channel.type == "continue") {
                mCacheRepository.removeChannelItems(channel.channelId)
            }
            // The cast assumes the response list is an ArrayList of VideoItem; any other list type
            // throws ClassCastException.
            mCacheRepository.addChannelsItems(channel.channelId, it as ArrayList<VideoItem>)
        }
        // Called after the cache write, so listeners of onItemChanged re-read the cache with the
        // new items present.
        mChannelsItemsLoadingState.onLoadingDone(channel.channelId, response)
    }

    @Synchronized
    private fun onLoadingError(channel: Channel, throwable: Throwable) {
        // Only continue channels drop their cached items on failure; other channels keep
        // previously loaded pages.
        if (channel.type == "continue") {
            mCacheRepository.removeChannelItems(channel.channelId)
        }
        mChannelsItemsLoadingState.onLoadingError(channel.channelId, throwable)
    }

    /**
     * The moment is cached only after the server returns its id, and it uses that id. A null
     * userId is passed through unchanged.
     */
    override fun addMoment(videoUid: String, userId: String?, timeMarker: Long, tagText: String)
            : Single<IdResponse> {
        return mCyteroApi.addMoment(videoUid, userId, AddMomentBody(timeMarker, tagText))
                .doOnSuccess {
                    mCacheRepository.insertNewMoment(videoUid,
                            Moment(it.id, userId, timeMarker, tagText))
                }
    }

    /**
     * Only the cache stream emits. The API result is written into the cache and then replaced by
     * an empty stream, so the lists reach subscribers through onMoments. An API error still ends
     * the merged stream.
     */
    override fun getMoments(videoUid: String): Observable<List<Moment>> {
        return mCacheRepository.onMoments(videoUid)
                .mergeWith(mCyteroApi.getMoments(videoUid)
                        .toObservable()
                        .map {
                            // Flattens grouped moments. Two entries with markers 10 and 20 holding
                            // two and one moments give three Moment objects, each carrying its
                            // group's marker.
                            val list = ArrayList<Moment>()
                            for (raw in it) {
                                val marker = raw.timemarker
                                raw.moments.forEach {
                                    list.add(Moment(it, marker))
                                }
                            }
                            mCacheRepository.putMoments(videoUid, list)
                            list
                        }
                        .switchMap { Observable.empty<List<Moment>>() })
    }

    override fun getConsumer(): Single<Consumer> {
        return mCyteroApi.getConsumer(microsite())
    }

    /**
     * The content is mutated before it is emitted. removeUnsupportedChannels and then
     * fillFeaturedVideos run first, and only the resulting featured videos are cached.
     */
    override fun getCategoryContent(categoryId: String): Single<CategoryContent> {
        return mCyteroApi.getCategoryContent(categoryId, true)
                .doOnSuccess { content ->
                    content.removeUnsupportedChannels()
                    content.fillFeaturedVideos()
                    content.featuredVideos?.forEach {
                        mCacheRepository.putItem(it)
                    }
                }
    }

    override fun getClientInfo(): Single<ClientInfo> {
        return mCyteroApi.getClientInfo()
    }

    /**
     * The fetched channel is stored through putItem, keyed like other cached items.
     */
    override fun getChannelDetails(channelId: String): Single<Channel> {
        return mCyteroApi
                .getChannelDetails(microsite(), channelId)
                .doOnSuccess { mCacheRepository.putItem(it) }
    }
}
