/*
 * Keeps a queue of videos with a current position and turns it into playback states for a player.
 * Explicit lists, channel and playlist requests, and next, previous and reload signals all end up
 * writing a VideoToPlay into one BehaviorSubject. Each queue emission stops the current video,
 * resolves the entry at the position, fetches its URL data and ads, and pushes Loading and then
 * Success or Error into the state subject. Success states are handed to the playbacks controller,
 * and later Idle states stop it. An Ended playback state advances the queue.
 */
package co.cytero.core.data.playback

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.ChannelInfoEntity
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.PlaylistInfoEntity
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.playback.ads.AdsProvider
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.video.VideoUrlProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.filterEqualTo
import co.cytero.extenstions.rx2.skipFirst
import co.cytero.extenstions.rx2.subscribeNoErrors
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

interface PlaybackQueueController {
    val currentVideo: Observable<Optional<PlayingVideoEntity>>
    val state: Observable<State>

    fun retryCurrentVideo()
    fun loadNextVideo()
    fun loadPrevVideo()

    fun playVideos(videos: List<PlayingVideoEntity>, startPosition: Int)
    fun playChannel(channel: ChannelInfoEntity, startVideoId: VideoId?)
    fun playPlaylist(playlist: PlaylistInfoEntity, startPosition: Int)
    fun stopAllVideos()

    /**
     * Error carries the entry that failed. Idle means there is no valid entry at the current
     * position.
     */
    sealed class State {
        object Loading : State()
        data class Success(val data: PlaybackController.VideoViewData) : State()
        data class Error(val error: Throwable, val playingEntity: PlayingVideoEntity) : State()
        object Idle : State()
    }

    class Impl(
        disposable: GlobalDisposable,
        playbacksController: PlaybacksController,
        videoUrlProvider: VideoUrlProvider,
        playbackChannelProvider: PlaybackChannelProvider,
        videoInfoProvider: VideoInfoProvider,
        adsProvider: AdsProvider,
        schedulersSet: SchedulersSet
    ) : PlaybackQueueController {

        /**
         * The position is not validated here, so any index outside videos.indices resolves to no
         * video. For example, three videos with position 3 give None. EMPTY is what clears the
         * queue.
         */
        private data class VideoToPlay(val videos: List<PlayingVideoEntity>, val position: Int) {
            companion object {
                val EMPTY = VideoToPlay(emptyList(), 0)
            }
        }

        private data class ChannelToPlay(val channel: ChannelInfoEntity, val startVideoId: VideoId?)

        private data class PlaylistToPlay(val playlist: PlaylistInfoEntity, val startPosition: Int)

        /**
         * This is a BehaviorSubject so that withLatestFrom in the change-video chain and late
         * subscribers to currentVideo see the latest queue.
         */
        private val videoToPlay = BehaviorSubject.create<VideoToPlay>()
        private val channelToPlay = PublishSubject.create<ChannelToPlay>()
        private val playlistToPlay = PublishSubject.create<PlaylistToPlay>()

        private val changeVideoSignal = PublishSubject.create<ChangeVideoDirection>()

        /**
         * distinctUntilChanged uses data class equality, so a Reload re-emits an equal queue and
         * this stream stays silent. The init pipeline still reloads the video.
         */
        override val currentVideo = videoToPlay
            .distinctUntilChanged()
            .map { (videos, position) ->
                if (position in videos.indices)
                    Some(videos[position])
                else None
            }

        /**
         * This is typed as Subject so the init chains can push into it. Its first value is Idle.
         */
        override val state: Subject<State> = BehaviorSubject.createDefault<State>(State.Idle)

        init {
            // switchMap drops an unfinished channel fetch when a newer channel request arrives.
            disposable += channelToPlay.doOnNext { state.onNext(State.Loading) }
                .switchMap { request ->
                    playbackChannelProvider.getVideosForChannel(request.channel.id).map { videos ->
                        if (videos is Some) {
                            val list = videos.value.map { video ->
                                PlayingVideoEntity.Video(video, request.channel)
                            }
                            // indexOfFirst returns -1 when startVideoId is null or not in the
                            // list. Coercing to at least 0 then starts at the first video.
                            val start = videos.value.indexOfFirst { it.id == request.startVideoId }.coerceAtLeast(0)
                            VideoToPlay(list, start)
                        } else VideoToPlay.EMPTY
                    }
                }
                .subscribeNoErrors(videoToPlay)

            disposable += playlistToPlay.doOnNext { state.onNext(State.Loading) }
                .switchMapSingle { request ->
                    videoInfoProvider.getVideos(request.playlist.id).map { videos ->
                        if (videos is Some) {
                            val list = videos.value.map { video ->
                                PlayingVideoEntity.PlaylistItem(video, request.playlist)
                            }
                            // startPosition is passed on unchecked, so an out-of-range value ends
                            // in Idle rather than a clamped index.
                            VideoToPlay(list, request.startPosition)
                        } else VideoToPlay.EMPTY
                    }
                }
                .subscribeNoErrors(videoToPlay)

            // Every queue emission stops the current video first, including one equal to the
            // previous queue.
            disposable += videoToPlay.doOnNext {
                playbacksController.stopCurrentVideo()
            }.map { (videos, position) ->
                if (position in videos.indices) {
                    Some(videos[position])
                } else None
            }.switchMap { opt ->
                val video = opt.toNullable()
                // An empty queue or an out-of-range position yields Idle, and the Idle handler
                // below then stops playback.
                if (video == null) return@switchMap Observable.just<State>(State.Idle)

                videoUrlProvider.getVideoUrlData(video.video.id)
                    .flatMap { urlData ->
                        val ads = when {
                            // Paid access skips the ads request. A missing ads result reaches
                            // VideoViewData as null.
                            urlData.paidAccess -> Single.just<Optional<VmapAds>>(None)
                            else -> adsProvider.provideAds(video)
                        }
                        ads.map { urlData to it }
                    }
                    .map { (urlData, ads) -> urlData to ads.toNullable() }
                    .map<State> { (urlData, ads) -> State.Success(PlaybackController.VideoViewData(urlData, video, ads)) }
                    .onErrorReturn { State.Error(it, video) }
                    .doOnSubscribe { state.onNext(State.Loading) }
                    .toObservable()
            }.subscribeNoErrors(state)

            // distinctUntilChanged makes a run of repeated Ended states advance the queue only
            // once.
            disposable += playbacksController.state
                .distinctUntilChanged()
                .filterEqualTo(PlaybackController.State.Ended)
                .subscribeNoErrors { loadNextVideo() }

            disposable += state.ofType(State.Success::class.java)
                .subscribeNoErrors { playbacksController.setCurrentVideo(it.data) }

            // The initial Idle default is skipped; only later transitions to Idle are handled
            disposable += state.skipFirst()
                .ofType(State.Idle::class.java)
                .observeOn(schedulersSet.main)
                .subscribeNoErrors { playbacksController.stopCurrentVideo() }

            // Signals sent before any queue exists are dropped by withLatestFrom. The position is
            // clamped only at 0. With three videos at position 2, Next gives 3, which resolves to
            // Idle. Prev at 0 stays at 0 and reloads the first video.
            disposable += changeVideoSignal.withLatestFrom(videoToPlay) { direction, (videos, currentPosition) ->
                val position = when (direction) {
                    // Reload keeps the position, so the same entry is fetched again.
                    ChangeVideoDirection.Reload -> currentPosition
                    else -> currentPosition + direction.delta
                }
                VideoToPlay(videos, position.coerceAtLeast(0))
            }.subscribeNoErrors(videoToPlay)

            // A clear request from the playbacks controller empties the queue.
            disposable += playbacksController.clearQueueSignal.subscribeNoErrors { stopAllVideos() }
        }

        private enum class ChangeVideoDirection(val delta: Int) {
            Prev(-1),
            Next(1),
            Reload(0)
        }

        override fun retryCurrentVideo() {
            changeVideoSignal.onNext(ChangeVideoDirection.Reload)
        }

        override fun loadNextVideo() {
            changeVideoSignal.onNext(ChangeVideoDirection.Next)
        }

        override fun loadPrevVideo() {
            changeVideoSignal.onNext(ChangeVideoDirection.Prev)
        }

        override fun playVideos(videos: List<PlayingVideoEntity>, startPosition: Int) {
            videoToPlay.onNext(VideoToPlay(videos, startPosition))
        }

        override fun playChannel(channel: ChannelInfoEntity, startVideoId: VideoId?) {
            channelToPlay.onNext(ChannelToPlay(channel, startVideoId))
        }

        override fun playPlaylist(playlist: PlaylistInfoEntity, startPosition: Int) {
            playlistToPlay.onNext(PlaylistToPlay(playlist, startPosition))
        }

        /**
         * EMPTY resolves to no video, which leads to Idle and then stopCurrentVideo on the main
         * scheduler.
         */
        override fun stopAllVideos() {
            videoToPlay.onNext(VideoToPlay.EMPTY)
        }
    }
}
