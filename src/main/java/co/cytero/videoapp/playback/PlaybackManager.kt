/*
 * Routes playback control between an on-device player and a cast device, keeping one destination
 * value that decides which player answers state, position, duration, seek and toggle calls. The
 * host activity drives the lifecycle calls (start, pause or stop, destroy), and initPlayer must
 * run before toggling, moment seeks or casting can act on a video. While something plays, a
 * Handler-posted runnable polls the current player every half second and forwards the position to
 * a progress listener and analytics; each start cancels the pending post first, so only one loop
 * runs. Cast connect, disconnect and remote status callbacks switch the destination and carry the
 * position from one player to the other. Completion, or switching away from a video, reports
 * watched seconds to the activity's Listener.
 */
package co.cytero.videoapp.playback

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils

import androidx.mediarouter.app.MediaRouteButton

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.playback.ClosedCaptionsHelper
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AppManager
import co.cytero.core.util.DPLog
import co.cytero.core.util.PlaybackInfoState
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.ads.IPlaybackConnector
import co.cytero.videoapp.ads.UIEvent
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.playback.chromecast.ChromecastListener
import co.cytero.videoapp.playback.chromecast.GoogleCastManager
import co.cytero.videoapp.playback.chromecast.NoopCastManager
import co.cytero.videoapp.playback.event.ProgressListener
import co.cytero.videoapp.playback.local.PlayerFactory
import co.cytero.videoapp.playback.local.CyteroLocalPlayer
import co.cytero.videoapp.repositories.IPlaybackRepository
import co.cytero.videoapp.util.ApplicationSettings
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState

import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient

import io.reactivex.Observable

import javax.inject.Inject

/**
 * The activity passed in must implement Listener, because init casts it with an unchecked `as`,
 * which throws ClassCastException otherwise; the saved state may be null for a fresh local player.
 */
class PlaybackManager(activity: MainActivity, localPlayerState: CyteroLocalPlayer.SavedState?, private val playbackDelegate: PlaybackDelegate) : ChromecastListener, IPlaybackConnector, ClosedCaptionsHelper {

    /**
     * These four fields are filled by appComponent.inject inside init and are unusable before it;
     * init reads applicationSettings and the destination setter uses mPlaybackRepository.
     */
    @Inject
    lateinit var applicationSettings: ApplicationSettings
    @Inject
    lateinit var mPlaybackRepository: IPlaybackRepository
    @Inject
    lateinit var mAdsManager: IAdsManager
    @Inject
    lateinit var mCacheRepository: ICacheRepository
    /**
     * The initializer writes the field directly, so no event is published for the starting LOCAL
     * value; afterwards the setter publishes only real changes, so assigning the same destination
     * again sends nothing.
     */
    var playbackDestination = PlaybackDestination.LOCAL
        private set(value) {
            if (field != value) {
                field = value
                mPlaybackRepository.setPlaybackDestinationState(field)
            }
        }
    /**
     * Empty means no channel; set by initPlayer and cleared again by stopLocalPlayer.
     */
    private var currentChannelId: String = ""
    val localPlayer: CyteroLocalPlayer
    private val castingManager: CastManager
    private val updateProgressRunnable: UpdateProgressRunnable
    private val handler: Handler
    private var listener: Listener? = null
    private var progressListener: ProgressListener? = null

    /**
     * The video last given to initPlayer, or null after stopLocalPlayer; on cast connect it
     * decides whether casting starts at once or only the destination switches.
     */
    private var currentVideo: VideoItem? = null

    /**
     * Null whenever playback is local, even if the cast manager holds a device.
     */
    val castingDeviceName: String?
        get() {
            return when (playbackDestination) {
                PlaybackDestination.CAST -> castingManager.deviceName
                PlaybackDestination.LOCAL -> null
            }
        }

    fun isPlayingLocally(): Boolean {
        return playbackDestination == PlaybackDestination.LOCAL
    }

    val localPlayerState: CyteroLocalPlayer.SavedState
        get() = localPlayer.state

    /**
     * Falls back to IDLE when the active destination has no player, as position and duration below
     * fall back to 0.
     */
    val playbackState: PlaybackState
        get() {
            return currentPlayer?.playbackState ?: PlaybackState.IDLE
        }

    val currentPlayer: CyteroPlayer?
        get() {
            return when (playbackDestination) {
                PlaybackDestination.CAST -> castingManager.player
                PlaybackDestination.LOCAL -> localPlayer
            }
        }

    val currentPosition: Long
        get() {
            return currentPlayer?.currentPosition ?: 0
        }

    val currentDuration: Long
        get() {
            return currentPlayer?.duration ?: 0
        }
    /**
     * Reflects only the local player's URL check, whichever destination is active.
     */
    val isPlaybackError: Boolean
        get() = localPlayer.isLastUrlCheckStatusFailed

    /**
     * Order matters: injection must precede the applicationSettings read on the last line, and the
     * handler is created before any event can start polling. Handler() binds to the calling
     * thread's Looper, so construction needs a Looper thread. With playbackV2 set, a no-op cast
     * manager is used instead of GoogleCastManager.
     */
    init {
        updateProgressRunnable = UpdateProgressRunnable()
        handler = Handler()
        CyteroApplication.getInstance().appComponent.inject(this)
        listener = activity as Listener
        localPlayer = PlayerFactory.createPlayer(activity, localPlayerState)
        setupLocalPlayerEvents()
        castingManager = if (applicationSettings.playbackV2) NoopCastManager() else GoogleCastManager(activity, this)
    }

    /**
     * On a playing state the loop is restarted, so a stale post never doubles it; any other state
     * stops it. The state reaches the repository only while local, so pausing the local player to
     * INACTIVE during casting does not overwrite the cast state.
     */
    private fun setupLocalPlayerEvents() {
        localPlayer.setPlaybackStateChangedListener { state ->
            if (state.isPlaying()) {
                stopProgressUpdates()
                startProgressUpdates()
            } else {
                stopProgressUpdates()
            }
            if (playbackDestination == PlaybackDestination.LOCAL) {
                sendPlaybackStateChangedEvent(state)
            }
        }
        localPlayer.setOnCompletionListener {
            DPLog.dt(TAG, "onCompletion, listener = %s", listener)
            if (listener != null) {
                listener!!.onVideoComplete()
            }
            // Reports the video's full duration as watched after the listener hears of completion.
            sendVideoFullyWatched()
        }
    }
    fun setOnErrorListener(onErrorListener: CyteroLocalPlayer.OnErrorListener) {
        localPlayer.setOnErrorListener(onErrorListener)
    }

    /**
     * The duration is divided by 1000 with integer division, e.g. 125400 becomes 125 seconds;
     * nothing is sent without both a video and a listener.
     */
    private fun sendVideoFullyWatched() {
        val video = currentVideo
        if (video != null && listener != null) {
            listener!!.onVideoWatched(video.duration / 1000, video, currentChannelId)
        }
    }

    fun setProgressListener(progressListener: ProgressListener) {
        this.progressListener = progressListener
    }

    /**
     * Polling stopped in onActivityStop, so it resumes here only when the current player is
     * already playing.
     */
    fun onActivityStart() {
        castingManager.startDiscover()
        val player = currentPlayer
        if (player != null && player.isPlaying) {
            startProgressUpdates()
        }
    }

    /**
     * A pause is handled exactly like a stop.
     */
    fun onActivityPause(isBackgroundPlaybackEnabled: Boolean) {
        onActivityStop(isBackgroundPlaybackEnabled)
    }

    /**
     * With background playback allowed, the local player keeps going, but polling still stops, so
     * the progress listener gets nothing until onActivityStart.
     */
    fun onActivityStop(isBackgroundPlaybackEnabled: Boolean) {
        if (!isBackgroundPlaybackEnabled) {
            localPlayer.pause(PlaybackState.AUTO_PAUSED)
        }
        castingManager.stopDiscover()
        stopProgressUpdates()
    }

    /**
     * The pending poll is cancelled after release so it cannot run again; listeners are dropped,
     * so seekTo and initCasting would fail their checkNotNull afterwards.
     */
    fun onActivityDestroy() {
        localPlayer.release()
        castingManager.teardown()
        stopProgressUpdates()
        progressListener = null
        listener = null
    }

    fun onLocalPlayerPrepared() {
        localPlayer.onPrepared()
        startProgressUpdates()
    }

    /**
     * Passed to both players so whichever ends up active starts from the same spot.
     */
    fun setInitPosition(position: Long) {
        DPLog.dt(TAG, "Set init position: [%s]", position)
        localPlayer.setInitPosition(position)
        castingManager.setPlaybackInitPosition(position)
    }

    /**
     * Clearing the video makes a later cast connect switch the destination only, rather than start
     * casting.
     */
    fun stopLocalPlayer() {
        currentVideo = null
        currentChannelId = ""
        localPlayer.stop()
        stopProgressUpdates()
    }

    fun startLocalPlaybackIfNeeded() {
        DPLog.checkpoint(TAG)
        // Both live flags default to false when no video is set.
        val isLiveEvent = currentVideo?.isLiveEvent ?: false
        val isVODLiveEvent = currentVideo?.isVODLiveEvent ?: false
        localPlayer.startPlaybackIfNeeded(false, isLiveEvent, isVODLiveEvent)
        // Polling starts only if the call actually left the player playing.
        if (localPlayer.playbackState.isPlaying()) {
            startProgressUpdates()
        }
    }

    /**
     * Acts only while local and while the delegate allows playback; if the player stays paused,
     * the runnable fires once and does not reschedule.
     */
    fun resumeLocalPlayerIfNeeded() {
        if (isPlayingLocally() && playbackDelegate.isPlaybackEnabled) {
            localPlayer.resumeIfNotPaused()
            startProgressUpdates()
        }
    }

    /**
     * Unlike pauseLocalPlayer, this pauses regardless of destination.
     */
    fun forcePauseLocalPlayer(state: PlaybackState) {
        DPLog.vtrace(LogTags.LOCAL_PLAYBACK, 3,"Force pause local player")
        localPlayer.forcePause(state)
        stopProgressUpdates()
    }

    override fun pauseLocalPlayer(state: PlaybackState) {
        if (isPlayingLocally()) {
            localPlayer.pause(state)
            stopProgressUpdates()
        }
    }

    fun setLocalPlayerView(playerView: PlayerView) {
        localPlayer.setPlaybackPlayerView(playerView)
    }

    /**
     * Must run before initPlayer for the next video, since it reports against currentVideo, which
     * is still the outgoing one here. The position is read before the cast player is paused or the
     * local player stopped. A report is sent only above 1000 ms: 800 ms sends nothing, 45300 ms
     * reports 45 seconds.
     */
    fun onVideoChanged() {
        val position = when (playbackDestination) {
            PlaybackDestination.CAST -> {
                val pos = castingManager.playbackPosition
                castingManager.pause()
                pos
            }

            PlaybackDestination.LOCAL -> {
                localPlayer.currentPosition
            }
        }
        stopProgressUpdates()
        localPlayer.stop()
        currentVideo?.takeIf { position > 1000 }
            ?.also {
                listener?.onVideoWatched(position / 1000, it, currentChannelId)
            }
    }

    fun toggleVideoPlayback() {
        when (playbackDestination) {
            PlaybackDestination.CAST -> {
                castingManager.togglePlayback()
            }

            PlaybackDestination.LOCAL -> {
                toggleLocalVideoPlayback()
            }
        }
    }

    /**
     * A playing player pauses as user PAUSED; paused, auto-paused or prepared players resume with
     * polling restarted; IDLE asks the listener to replay the last video; any other state only
     * logs a warning.
     */
    private fun toggleLocalVideoPlayback() {
        val state = localPlayer.playbackState
        when (state) {
            PlaybackState.PLAYING         -> localPlayer.pause(PlaybackState.PAUSED)

            PlaybackState.PAUSED,
            PlaybackState.AUTO_PAUSED,
            PlaybackState.PREPARED        -> {
                localPlayer.resume()
                startProgressUpdates()
            }

            PlaybackState.IDLE            -> listener?.onReplayLastVideoRequired()

            else -> DPLog.wt(TAG, "Trying to toggle playback in state [%s]", localPlayer.playbackState)
        }
    }

    /**
     * The target is clamped below at 0 but not above at the duration; for example, position 3000
     * with change -10000 seeks to 0.
     */
    fun seekBy(changeByMillis: Long) {
        val position = when (playbackDestination) {
            PlaybackDestination.CAST -> {
                val player = castingManager.player
                if (player != null) {
                    val seekTo = player.currentPosition + changeByMillis
                    if (seekTo < 0) 0L else seekTo
                } else {
                    0L
                }
            }

            PlaybackDestination.LOCAL -> {
                val seekTo = localPlayer.currentPosition + changeByMillis
                if (seekTo < 0) 0L else seekTo
            }
        }
        if (playbackDestination == PlaybackDestination.CAST) castingManager.seekTo(position) else localPlayer.seekTo(position)
    }

    /**
     * The progress listener gets the target at once, so the UI moves before the next poll, and the
     * repository records it as the last seek. A progress listener must be set first: checkNotNull
     * throws IllegalStateException otherwise, including after onActivityDestroy.
     */
    fun seekTo(progressMillis: Long) {
        when (playbackDestination) {
            PlaybackDestination.CAST -> {
                castingManager.seekTo(progressMillis)
            }

            PlaybackDestination.LOCAL -> {
                localPlayer.seekTo(progressMillis)
            }
        }
        checkNotNull(progressListener)
        progressListener!!.onProgress(progressMillis)
        mPlaybackRepository.setLastSeek(progressMillis)
    }

    fun isSelectedInLocalPlayer(url: String?): Boolean {
        return localPlayer.isUrlSelected(url)
    }

    /**
     * A null or stub URL is treated as finished, so the listener's onVideoComplete lets it move
     * on. Re-initializing the same video starts nothing new; only a moment seeks the cast to its
     * time marker and resumes. currentVideo is non-null here because initPlayer assigns it before
     * calling.
     */
    private fun initCasting(video: VideoItem, url: String?, isVideoChanged: Boolean) {
        if (url == null || isStubVideo(url)) {
            DPLog.wt(LogTags.CHROMECAST, "Video [%s] in unplayable, skipping", video.title)
            checkNotNull(listener)
            listener!!.onVideoComplete()
        } else {
            if (isVideoChanged) {
                startCasting()
            } else {
                checkNotNull(currentVideo)
                if (currentVideo!!.isMoment) {
                    DPLog.dt(LogTags.CHROMECAST, "Skipping to moment [%s]", currentVideo!!.timeMarker)
                    castingManager.seekTo(currentVideo!!.timeMarkerMs)
                    castingManager.resume()
                }
            }
        }
    }

    /**
     * The cached channel for currentChannelId wins over the video's own channel; with neither,
     * nothing is cast. The connector reads duration and position from whichever player is current
     * when asked and reports a 0×0 player size.
     */
    private fun startCasting() {
        val video = currentVideo
        if (video != null) {
            var channel = mCacheRepository.getChannelByUid(currentChannelId)
            if (channel == null) {
                channel = video.channel
            }
            if (channel != null) {
                castingManager.start(video, channel, object : IAdsPlayerConnector {
                    override fun getDuration(): Long {
                        return currentPlayer?.duration ?: 0
                    }

                    override fun getCurrentPosition(): Long {
                        return currentPlayer?.currentPosition ?: 0
                    }

                    override fun getVideoPlayerWidth(): Int {
                        return 0
                    }

                    override fun getVideoPlayerHeight(): Int {
                        return 0
                    }

                    override fun onIMAAdsLoaded(adsManager: AdsManager) {
                        // Do nothing
                    }
                })
            }
        }
    }

    /**
     * isVideoChanged is true when no video was set or the uid differs. A local destination
     * initializes only the local player; a cast destination only goes through initCasting and
     * leaves the local player untouched.
     */
    fun initPlayer(video: VideoItem, context: Context, url: String?, urlType: String?, channelId: String) {
        DPLog.dtrace(TAG, 3, "Init player for video: [%s]", video.title)
        val isVideoChanged = if (currentVideo != null) currentVideo!!.uid != video.uid else true
        currentVideo = video
        currentChannelId = channelId
        when (playbackDestination) {
            PlaybackDestination.LOCAL -> {
                localPlayer.init(context, video, url, urlType)
            }

            PlaybackDestination.CAST -> {
                initCasting(video, url, isVideoChanged)
            }
        }
    }

    /**
     * A null or empty URL becomes VALUE_VIDEO_UNPLAYABLE, so initCasting sees a stub and skips the
     * video. The local player is initialized even while casting, so it is ready when the cast
     * disconnects.
     */
    fun initPlayer(video: VideoItem, activity: Activity, playerView: PlayerView, url: String?, urlType: String, channelId: String) {
        var playUrl = url
        if (TextUtils.isEmpty(playUrl)) {
            playUrl = VALUE_VIDEO_UNPLAYABLE
        }
        DPLog.dtrace(TAG, 5, "Init player for video: [%s], url [%s]", video.title, playUrl)
        val isVideoChanged = if (currentVideo != null) currentVideo!!.uid != video.uid else true
        currentVideo = video
        currentChannelId = channelId
        localPlayer.init(activity.applicationContext, playerView, video, playUrl, urlType)
        if (playbackDestination == PlaybackDestination.CAST) {
            initCasting(video, playUrl, isVideoChanged)
        }
    }

    /**
     * Quality selection and the list of qualities concern the local player only.
     */
    fun selectQuality(format: Format, isAuto: Boolean) {
        localPlayer.selectQuality(format, isAuto)
    }

    val qualities: List<Format>
        get() = localPlayer.qualities

    fun getSelectedQuality(): Int? = localPlayer.getSelectedQuality()

    /**
     * Stores video info in the shared playback info state, preferring the provider's channel over
     * its playlist; with neither, nothing is stored.
     */
    fun sendPlaybackEvent(videoItem: VideoItem, series: VideoItem?) {
        val channel = DataProvider.getInstance().channel
        val playlist = DataProvider.getInstance().playlist
        if (channel != null) {
            AppManager.getPlaybackInfoState().setVideoInfo(PlaybackInfoState.VideoInfo(videoItem, channel, series))
        } else if (playlist != null) {
            AppManager.getPlaybackInfoState().setVideoInfo(PlaybackInfoState.VideoInfo(videoItem, playlist, series))
        }
    }

    fun initMediaRouteButton(button: MediaRouteButton) {
        castingManager.initMediaRouteButton(button)
    }

    /* Chromecast callback */
    override fun onChromecastConnected() {
        DPLog.dt(TAG, "Chromecast connected")
        castingManager.setOnStatusUpdatedListener(ChromecastStatusListener())
        if (currentVideo != null) {
            mAdsManager.onUiEvent(UIEvent.CHROMECAST_CONNECTED)
            startCasting()
        } else {
            playbackDestination = PlaybackDestination.CAST
        }
    }

    /**
     * The cast position is read before the cast manager stops. A PREPARED local player is started
     * and then seeked; any other state is seeked and then resumed. Live events skip the seek. The
     * destination turns LOCAL only after the local player is running again.
     */
    override fun onChromecastDisconnected() {
        val progress = castingManager.playbackPosition
        castingManager.stop()
        DPLog.dt(
            LogTags.CHROMECAST,
            "Chromecast disconnected, local player state [%s], progress [%s]",
            localPlayer.playbackState,
            progress
        )
        val isLiveEvent = currentVideo?.isLiveEvent ?: false
        val isVODLiveEvent = currentVideo?.isVODLiveEvent ?: false
        if (localPlayer.playbackState == PlaybackState.PREPARED) {
            localPlayer.startPlaybackIfNeeded(false, isLiveEvent, isVODLiveEvent)
            if (!isLiveEvent) {
                localPlayer.seekTo(progress)
            }
        } else {
            if (!isLiveEvent) {
                localPlayer.seekTo(progress)
            }
            localPlayer.resume()
        }
        startProgressUpdates()
        playbackDestination = PlaybackDestination.LOCAL
    }

    /**
     * Needs a current player; reschedules itself only while that player is alive and playing, so
     * the loop ends by itself once playback stops.
     */
    private inner class UpdateProgressRunnable : Runnable {
        override fun run() {
            val player = currentPlayer!!
            if (player.isAlive) {
                val currentPosition = player.currentPosition
                if (progressListener != null) {
                    progressListener!!.onProgress(currentPosition)
                }
                AnalyticsHelper.videoPlayingInProgress(currentPosition)
                if (player.isPlaying) {
                    handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL)
                }
            }
        }
    }

    /**
     * Removing first keeps at most one pending post of the shared runnable.
     */
    private fun startProgressUpdates() {
        stopProgressUpdates()
        handler.postDelayed(updateProgressRunnable, PROGRESS_UPDATE_INTERVAL)
    }

    private fun stopProgressUpdates() {
        handler.removeCallbacks(updateProgressRunnable)
    }

    private fun sendPlaybackStateChangedEvent(playbackState: PlaybackState) {
        mPlaybackRepository.setPlaybackState(playbackState)
    }

    override fun onSubtitlesChanged(): Observable<List<HlsMasterPlaylist.Rendition>> {
        return localPlayer.onSubtitlesChanged()
    }

    override fun refreshSubtitles() {
        localPlayer.refreshSubtitles()
    }

    /**
     * A ready player fires the callback synchronously; a buffering one is moved to the preparing
     * state; otherwise nothing happens.
     */
    fun updatePlaybackState(preparedListener: CyteroLocalPlayer.OnPreparedListener) {
        if (localPlayer.isPlayerReady) {
            preparedListener.onPrepared()
        } else if (localPlayer.isPlayerBuffering) {
            localPlayer.setPreparingState()
        }
    }

    /**
     * Acts only when the cast manager is a GoogleCastManager; a no-op manager returns early.
     */
    inner class ChromecastStatusListener : RemoteMediaClient.Listener {
        override fun onStatusUpdated() {
            if (castingManager !is GoogleCastManager) return
            val castPlayer = castingManager.player
            if (castPlayer != null) {
                val status = castPlayer.mediaStatus
                if (status != null) {
                    DPLog.it(LogTags.CHROMECAST, "Media status updated. player state=[%s]", status.playerState)
                    when (status.playerState) {
                        // If playback was still local, the local player is paused as INACTIVE and
                        // the cast seeks to its position, so viewing continues from the same
                        // point; otherwise the cast seeks to the init position set earlier. Then
                        // the destination switches, polling restarts, the duration goes to the
                        // listener and PLAYING is published.
                        MediaStatus.PLAYER_STATE_PLAYING -> {
                            DPLog.it(LogTags.CHROMECAST, "Chromecast is PLAYING")
                            if (playbackDestination == PlaybackDestination.LOCAL) {
                                localPlayer.pause(PlaybackState.INACTIVE)
                                castPlayer.seekTo(localPlayer.currentPosition)
                            } else {
                                castPlayer.seekToInitPosition()
                            }
                            playbackDestination = PlaybackDestination.CAST
                            startProgressUpdates()
                            val videoUid = currentVideo?.uid
                            if (videoUid != null && listener != null) {
                                listener!!.onFetchedVideoDuration(videoUid, castPlayer.duration)
                            }
                            sendPlaybackStateChangedEvent(PlaybackState.PLAYING)
                        }

                        // Polling stops in any case, but PAUSED is published only while casting.
                        MediaStatus.PLAYER_STATE_PAUSED -> {
                            DPLog.it(LogTags.CHROMECAST, "Chromecast is PAUSED")
                            stopProgressUpdates()
                            if (playbackDestination == PlaybackDestination.CAST) {
                                sendPlaybackStateChangedEvent(PlaybackState.PAUSED)
                            }
                        }

                        MediaStatus.PLAYER_STATE_IDLE -> {
                            val reason = status.idleReason
                            DPLog.it(LogTags.CHROMECAST, "Chromecast is IDLE (reason %d)", reason)
                            // Only a finished idle reports analytics, completion and a full watch;
                            // other idle reasons are only logged.
                            if (reason == MediaStatus.IDLE_REASON_FINISHED) {
                                AnalyticsHelper.videoPlayingCompleted(castPlayer.currentPosition, castPlayer.duration)
                                if (listener != null) {
                                    listener!!.onVideoComplete()
                                }
                                sendVideoFullyWatched()
                            }
                        }

                        else -> {
                            DPLog.it(LogTags.CHROMECAST, "Chromecast changed state: [%s]", status.playerState)
                        }
                    }
                }
            }
        }

        /**
         * The remaining callbacks only log a checkpoint.
         */
        override fun onMetadataUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onQueueStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onPreloadStatusUpdated() {
            DPLog.checkpoint(TAG)
        }

        override fun onSendingRemoteMediaRequest() {
            DPLog.checkpoint(TAG)
        }

        override fun onAdBreakStatusUpdated() {
            DPLog.checkpoint(TAG)
        }
    }

    /**
     * Implemented by the activity handed to the constructor.
     */
    interface Listener {
        fun onVideoWatched(watchedDurationSec: Long, video: VideoItem, channelId: String)
        fun onFetchedVideoDuration(videoUid: String, duration: Long)
        fun onVideoComplete()
        fun onReplayLastVideoRequired()
    }

    companion object {
        private val TAG = LogTags.PLAYBACK
        /**
         * Milliseconds between polls, about two updates per second.
         */
        private const val PROGRESS_UPDATE_INTERVAL = 500L

        // Placeholder urls marking videos that can't be played
        private const val VALUE_VIDEO_UNPLAYABLE = "video/unplayable"
        private const val VALUE_VIDEO_PRIVATE = "video/private"
        private const val VALUE_VIDEO_GEO_BLOCK = "video/geoblocked"

        /**
         * Null and empty count as stubs too; matching is exact, so "video/private" is a stub but
         * "video/private/1" is not.
         */
        @JvmStatic
        fun isStubVideo(url: String?): Boolean {
            return url.isNullOrEmpty() || VALUE_VIDEO_UNPLAYABLE == url || VALUE_VIDEO_PRIVATE == url || VALUE_VIDEO_GEO_BLOCK == url
        }
    }
}
