/*
 * Wraps an ExoPlayer instance in a reactive interface. The Impl builds the player with a media
 * source factory that plugs in the ads loader and ad view. It then turns ExoPlayer callbacks into
 * Rx subjects for state, errors, video qualities and subtitles. Commands that touch the player are
 * run through runOnMainThread. Before loading or tearing down, the qualities stream is reset to
 * None on the caller's thread. Progress is polled on a timer rather than pushed by the player.
 */
package co.cytero.core.data.playback.player

import android.content.Context
import android.webkit.WebSettings

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.entity.playback.TrackGroupArrayWrapper
import co.cytero.core.data.playback.MediaItemWrapper
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.ads.AdViewProviderWrapper
import co.cytero.core.data.playback.ads.AdsLoaderWrapper
import co.cytero.core.data.playback.closedcaptions.CaptionsTrackSelector
import co.cytero.core.util.DPLog
import co.cytero.extenstions.runOnMainThread

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.TimeUnit

interface LocalVideoPlayer : BaseVideoPlayer {

    enum class PlayerState {
        Idle, Ready, Playing, Buffering, Ended
    }

    enum class PlayerError {
        General
    }

    /**
     * The three indices locate one track inside the mapped track info it was built from, and the
     * wrapper holds that track group array. Format carries the height and bitrate that ExoPlayer
     * reports for the track.
     */
    data class VideoQuality(
        val rendererIndex: Int,
        val groupIndex: Int,
        val trackIndex: Int,
        val trackGroupArrayWrapper: TrackGroupArrayWrapper,
        val format: Format
    ) {
        data class Format(
            val height: Int,
            val bitrate: Int
        )
    }

    data class Subtitle(
        val language: String,
        val id: String
    )

    val player: Player
    val state: Observable<PlayerState>
    val error: Observable<PlayerError>
    val qualities: Observable<Optional<List<VideoQuality>>>
    val subtitles: Observable<List<Subtitle>>

    fun setMediaSource(source: MediaSource)

    @Suppress("DEPRECATION")
    fun setMediaItem(item: MediaItemWrapper, position: Long)

    fun destroy()

    class Impl(
        context: Context,
        trackSelector: CaptionsTrackSelector,
        private val adsLoader: AdsLoaderWrapper,
        adViewProvider: AdViewProviderWrapper,
        schedulers: SchedulersSet
    ) : LocalVideoPlayer {

        private val dataSourceFactory: DataSource.Factory
        private val mediaSourceFactory: MediaSourceFactory

        // BehaviorSubject replays its latest value, so a new subscriber gets the current list at
        // once, and an empty list before the first READY.
        override val subtitles: Subject<List<Subtitle>> = BehaviorSubject.createDefault<List<Subtitle>>(listOf())
        // None means no list is known yet, whereas Some(emptyList) means playback started but no
        // video tracks were mapped.
        override val qualities: Subject<Optional<List<VideoQuality>>> =
            BehaviorSubject.createDefault<Optional<List<VideoQuality>>>(None)
        override val player: ExoPlayer
        override val state: Subject<PlayerState>
        override val error: Subject<PlayerError>
        override val progress: Observable<PlaybackController.Progress>

        init {
            // The HTTP user agent is the one WebView would send on this device.
            dataSourceFactory = DefaultDataSourceFactory(context, WebSettings.getDefaultUserAgent(context))
            // Both provider lambdas are read each time the factory asks. The ad view group is null
            // whenever adViewProvider() returns null.
            mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
                .setAdsLoaderProvider { adsLoader.adsLoader }
                .setAdViewProvider { adViewProvider.adViewProvider()?.adViewGroup }
            player = SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .build()

            // state starts at Idle. error is a PublishSubject, so a subscriber only sees errors
            // raised after it subscribes.
            state = BehaviorSubject.createDefault(PlayerState.Idle)
            error = PublishSubject.create<PlayerError>()

            // The zero initial delay emits one sample immediately, then one each interval. Player
            // reads run on the main scheduler, and share() lets all subscribers use a single timer
            // that runs only while someone is subscribed.
            progress = Observable.interval(0, PROGRESS_UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .observeOn(schedulers.main)
                .map { PlaybackController.Progress(player.contentPosition, player.duration) }
                .share()

            player.addListener(object : Player.EventListener {
                // READY is split by playWhenReady: READY with playWhenReady true maps to Playing,
                // and READY with false maps to Ready.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    state.onNext(
                        when (playbackState) {
                            Player.STATE_IDLE -> PlayerState.Idle
                            Player.STATE_BUFFERING -> PlayerState.Buffering
                            Player.STATE_READY -> if (playWhenReady) {
                                PlayerState.Playing
                            } else {
                                PlayerState.Ready
                            }
                            Player.STATE_ENDED -> PlayerState.Ended
                            else -> PlayerState.Idle.also {
                                DPLog.e("Received unknown ExoPlayer state - $playbackState")
                            }
                        }
                    )
                    // Qualities are refreshed only when the player is ready and playing. A paused
                    // READY keeps the previous value, which is None right after a load.
                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        qualities.onNext(
                            Some(
                                trackSelector.currentMappedTrackInfo
                                    ?.run {
                                        // Produces one VideoQuality per track of each video
                                        // renderer. For example, one video renderer with a single
                                        // group of three tracks yields entries (r,0,0), (r,0,1)
                                        // and (r,0,2). When no mapped track info exists,
                                        // Some(empty list) is emitted.
                                        0.until(rendererCount)
                                            .filter { getRendererType(it) == C.TRACK_TYPE_VIDEO }
                                            .flatMap { rendererIndex ->
                                                getTrackGroups(rendererIndex)
                                                    .run {
                                                        (0 until length).flatMap { groupIndex ->
                                                            val group = get(groupIndex)
                                                            (0 until group.length).map { trackIndex ->
                                                                val wrapper = TrackGroupArrayWrapper.Impl(this)
                                                                // A new TrackGroupArrayWrapper is created for every
                                                                // track, though all wrappers in a renderer wrap the
                                                                // same array.
                                                                group.getFormat(trackIndex).run {
                                                                    VideoQuality(
                                                                        rendererIndex,
                                                                        groupIndex,
                                                                        trackIndex,
                                                                        wrapper,
                                                                        VideoQuality.Format(
                                                                            height,
                                                                            bitrate
                                                                        )
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                            }
                                    } ?: listOf()
                            )
                        )
                    }
                    // Subtitles come only from an HLS master playlist. Any other manifest type, or
                    // a missing one, gives an empty list.
                    if (playbackState == Player.STATE_READY) {
                        subtitles.onNext(
                            (player.currentManifest as? HlsManifest)
                                ?.masterPlaylist
                                ?.subtitles
                                ?.mapNotNull {
                                    // Entries with no language are skipped, and a missing id falls
                                    // back to the language. For example, language "en" with a null
                                    // id gives Subtitle("en", "en").
                                    it.format.language?.let { language ->
                                        Subtitle(language, it.format.id ?: language)
                                    }
                                }
                                ?: listOf()
                        )
                    } else {
                        // Every non-ready state clears the list, including buffering, so
                        // subscribers briefly see no subtitles during a rebuffer.
                        subtitles.onNext(listOf())
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    // Every playback exception collapses into General and its details are dropped.
                    // The this@Impl qualifier is needed because the parameter named error shadows
                    // the field.
                    this@Impl.error.onNext(PlayerError.General)
                }
            })
        }

        override fun setMediaSource(source: MediaSource) {
            // Emitted on the caller's thread before the player work is posted, so subscribers see
            // None before the new source loads.
            qualities.onNext(None)
            runOnMainThread {
                // Releasing and then re-attaching the ads loader to this player happens before the
                // new source is set and prepared.
                adsLoader.adsLoader.release()
                adsLoader.adsLoader.setPlayer(player)
                player.setMediaSource(source)
                player.prepare()
            }
        }

        @Suppress("DEPRECATION")
        override fun setMediaItem(item: MediaItemWrapper, position: Long) {
            qualities.onNext(None)
            runOnMainThread {
                adsLoader.adsLoader.release()
                adsLoader.adsLoader.setPlayer(player)
                // position is the start position in milliseconds passed through to ExoPlayer.
                player.setMediaItem(item.item, position)
                player.prepare()
            }
        }

        override fun resume() {
            // This only sets the play flag. Playback and the Playing state begin once the player
            // reaches READY.
            runOnMainThread { player.playWhenReady = true }
        }

        override fun pause() {
            runOnMainThread { player.playWhenReady = false }
        }

        override fun seekTo(position: Long) {
            runOnMainThread { player.seekTo(position) }
        }

        // Clearing the media items means a later resume has nothing to play until setMediaSource
        // or setMediaItem is called again.
        override fun stop() {
            qualities.onNext(None)
            runOnMainThread {
                adsLoader.adsLoader.release()
                player.playWhenReady = false
                player.clearMediaItems()
                player.stop()
            }
        }

        override fun destroy() {
            qualities.onNext(None)
            runOnMainThread {
                // stop() resets qualities again and schedules its own main-thread work. After
                // player.release(), ExoPlayer does not allow the player to be reused.
                stop()
                adsLoader.adsLoader.release()
                player.release()
            }
        }
    }

    companion object {
        /**
         * Period of the progress timer, in seconds.
         */
        const val PROGRESS_UPDATE_INTERVAL_SECONDS = 1L
    }
}
