/*
 * Wraps a SimpleExoPlayer with the app's own PlaybackState, listeners, and a track selector for
 * quality and subtitles. init rejects stub URLs, sets the media item at the pending start position
 * and prepares with playWhenReady off, leaving the state at PREPARING. ExoPlayer's ready callback
 * then moves it to PREPARED, and startPlaybackIfNeeded or resume switch playWhenReady on and set
 * PLAYING. Reaching the end or an error returns the state to IDLE and calls the completion or
 * error listener. release drops the ExoPlayer, after which most calls return early. Every state
 * change goes through setState.
 */
package co.cytero.videoapp.playback.local

import android.content.Context
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.playback.CyteroPlayer
import co.cytero.videoapp.playback.PlaybackManager
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState
import co.cytero.videoapp.util.PlayerUtil
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable

/**
 * The legacy local player on ExoPlayer. It keeps its own [PlaybackState]: a video is PREPARING
 * until ExoPlayer is ready (PREPARED), then plays once started; pauses carry the reason given.
 */
class CyteroLocalPlayer(context: Context, savedState: SavedState?) : CyteroPlayer() {

    /** What survives the activity being re-created: the video's url and the position in it. */
    data class SavedState(val url: String?, val position: Long) : Serializable

    interface OnErrorListener {
        fun onError(error: Exception)
    }

    interface OnPreparedListener {
        fun onPrepared()
    }

    private val closedCaptionsManager = ClosedCaptionsManager()
    private val trackSelector = CyteroTrackSelector(closedCaptionsManager)
    /**
     * Nullable so release can drop it. Every use checks it first.
     */
    private var player: SimpleExoPlayer? = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build()
    private var url: String? = savedState?.url
    private var playState = PlaybackState.IDLE
    private var selectedQuality: Int? = null
    /**
     * A BehaviorSubject replays the latest subtitle list to each new subscriber. refreshSubtitles
     * fills it.
     */
    private val subtitlesSubject = BehaviorSubject.create<List<HlsMasterPlaylist.Rendition>>()
    private var stateChangedListener: ((PlaybackState) -> Unit)? = null
    private var completionListener: (() -> Unit)? = null
    private var errorListener: OnErrorListener? = null

    /** True when the last url given was a stub (unplayable, private, geo-blocked) or missing. */
    var isLastUrlCheckStatusFailed = false
        private set

    init {
        // A restored position becomes the start of the next init. It is also what currentPosition
        // reports while no ExoPlayer exists.
        mInitPosition = savedState?.position ?: 0
        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(exoState: Int) {
                when (exoState) {
                    // Only PREPARING advances here, so a ready signal after a seek or rebuffer
                    // while PLAYING or paused leaves the state as it is.
                    Player.STATE_READY -> if (playState == PlaybackState.PREPARING) setState(PlaybackState.PREPARED)
                    Player.STATE_ENDED -> {
                        // IDLE is set before the completion listener runs, so the listener already
                        // sees IDLE.
                        setState(PlaybackState.IDLE)
                        completionListener?.invoke()
                    }
                    else -> {}
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                DPLog.et(LogTags.LOCAL_PLAYBACK, "Local player error", error)
                setState(PlaybackState.IDLE)
                errorListener?.onError(error)
            }
        })
    }

    /**
     * After release this saves mInitPosition, because currentPosition falls back to it.
     */
    val state: SavedState
        get() = SavedState(url, currentPosition)

    override val isAlive: Boolean
        get() = player != null

    override val currentPosition: Long
        get() = player?.currentPosition ?: mInitPosition

    /**
     * ExoPlayer reports C.TIME_UNSET until the duration is known; that case becomes 0.
     */
    override val duration: Long
        get() = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0

    override val isPlaying: Boolean
        get() = playState == PlaybackState.PLAYING

    override val playbackState: PlaybackState
        get() = playState

    val isPlayerReady: Boolean
        get() = player?.playbackState == Player.STATE_READY

    val isPlayerBuffering: Boolean
        get() = player?.playbackState == Player.STATE_BUFFERING

    val qualities: List<Format>
        get() = PlayerUtil.getQualities(player, trackSelector) ?: emptyList()

    fun setPlaybackStateChangedListener(listener: (PlaybackState) -> Unit) {
        stateChangedListener = listener
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: OnErrorListener) {
        errorListener = listener
    }

    fun init(context: Context, video: VideoItem, url: String?, urlType: String?) {
        // The check comes first. A stub URL takes the stop path, which clears url and sets IDLE.
        isLastUrlCheckStatusFailed = PlaybackManager.isStubVideo(url)
        if (isLastUrlCheckStatusFailed) {
            DPLog.wt(LogTags.LOCAL_PLAYBACK, "Video [%s] has no playable url [%s]", video.title, url)
            stop()
            return
        }
        // A released player returns here, but the stub flag has already been updated.
        val exoPlayer = player ?: return
        this.url = url
        // Reset because the new stream's tracks differ from those of the previous one.
        selectedQuality = null
        // The HLS MIME type is forced when urlType contains "hls" in any case, or when the URL has
        // .m3u8. A null type lets ExoPlayer infer the type from the URI.
        val item = MediaItem.Builder().setUri(url)
            .setMimeType(if (urlType?.contains("hls", true) == true || url!!.contains(".m3u8")) MimeTypes.APPLICATION_M3U8 else null)
            .build()
        // The start position is used once, for this video only.
        exoPlayer.setMediaItem(item, mInitPosition)
        mInitPosition = 0
        // Preparing must not start playback. Only startPlaybackIfNeeded or resume turn
        // playWhenReady on.
        exoPlayer.playWhenReady = false
        exoPlayer.prepare()
        setState(PlaybackState.PREPARING)
    }

    fun init(context: Context, playerView: PlayerView, video: VideoItem, url: String?, urlType: String) {
        setPlaybackPlayerView(playerView)
        init(context, video, url, urlType)
    }

    fun setPlaybackPlayerView(playerView: PlayerView) {
        playerView.player = player
    }

    fun isUrlSelected(url: String?): Boolean = url != null && url == this.url

    fun onPrepared() {
        // && binds tighter than ||, so this accepts PREPARING, or IDLE while ExoPlayer is already
        // ready.
        if (playState == PlaybackState.PREPARING || playState == PlaybackState.IDLE && isPlayerReady) {
            setState(PlaybackState.PREPARED)
        }
    }

    fun setPreparingState() {
        setState(PlaybackState.PREPARING)
    }

    /** Starts a prepared video (or any loaded one when [force]); live events start at the live edge. */
    fun startPlaybackIfNeeded(force: Boolean, isLiveEvent: Boolean, isVODLiveEvent: Boolean) {
        val exoPlayer = player ?: return
        // Without force, only PREPARED starts. With force, any state starts as long as a URL is
        // loaded.
        if (url == null || !force && playState != PlaybackState.PREPARED) return
        // A live stream snaps to its default (live) position. A VOD live event keeps its position.
        if (isLiveEvent && !isVODLiveEvent) {
            exoPlayer.seekToDefaultPosition()
        }
        exoPlayer.playWhenReady = true
        setState(PlaybackState.PLAYING)
    }

    fun resume() {
        val exoPlayer = player ?: return
        if (url == null) return
        exoPlayer.playWhenReady = true
        setState(PlaybackState.PLAYING)
    }

    /** Resumes only a player the app paused itself (AUTO_PAUSED), never one the user paused. */
    fun resumeIfNotPaused() {
        if (playState == PlaybackState.AUTO_PAUSED) resume()
    }

    fun pause(state: PlaybackState) {
        // Only a playing player is paused. For example, after a user pause, pause(AUTO_PAUSED)
        // does nothing, so resumeIfNotPaused will not restart it. forcePause writes any state.
        if (playState == PlaybackState.PLAYING) forcePause(state)
    }

    fun forcePause(state: PlaybackState) {
        player?.playWhenReady = false
        setState(state)
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    fun stop() {
        // With url null, resume and startPlaybackIfNeeded return early until the next init.
        url = null
        player?.stop()
        player?.clearMediaItems()
        setState(PlaybackState.IDLE)
    }

    fun release() {
        player?.release()
        // After this, isAlive is false and the player cannot be reused.
        player = null
        setState(PlaybackState.IDLE)
    }

    /** [isAuto] lets ExoPlayer adapt again; otherwise the video track is pinned to [format]. */
    fun selectQuality(format: Format, isAuto: Boolean) {
        // Returns before tracks are mapped, leaving selectedQuality unchanged.
        val mappedTrackInfo = trackSelector.currentMappedTrackInfo ?: return
        val quality = if (isAuto) null else PlayerUtil.getSelectedVideoQuality(player, trackSelector, format)
        val params = trackSelector.buildUponParameters()
        // Clears the overrides of every video renderer before the new override is set.
        for (index in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(index) == C.TRACK_TYPE_VIDEO) params.clearSelectionOverrides(index)
        }
        if (quality != null) {
            params.setSelectionOverride(quality.renderIndex, quality.videoTrackGroup,
                DefaultTrackSelector.SelectionOverride(quality.groupIndex, quality.selectedTrack))
        }
        trackSelector.setParameters(params)
        // A 720-pixel-high format stores 720; Auto stores 0.
        selectedQuality = if (isAuto) 0 else format.height
    }

    /** The height of the chosen quality, 0 for Auto, null before any choice. */
    fun getSelectedQuality(): Int? = selectedQuality

    fun onSubtitlesChanged(): Observable<List<HlsMasterPlaylist.Rendition>> = subtitlesSubject

    fun selectSubtitle(language: String?) {
        closedCaptionsManager.selectSubtitle(language)
    }

    fun refreshSubtitles() {
        PlayerUtil.refreshSubtitles(player, subtitlesSubject)
    }

    /**
     * Listeners are notified only when the value actually changes. Repeated identical states stay
     * silent.
     */
    private fun setState(newState: PlaybackState) {
        if (playState != newState) {
            playState = newState
            stateChangedListener?.invoke(newState)
        }
    }
}
