/*
 * Wraps the RemoteMediaClient of one Cast session as a CyteroPlayer, loading HLS videos with ad
 * data on the receiver and forwarding transport controls. The client is read from the session on
 * every access, so the state properties return defaults and the controls do nothing while the
 * session or its client is null. start first asks the injected ads manager for ad info, then
 * builds and sends the load request inside that callback. Dependency injection runs in init, so
 * mAdsManager is set before start can be called. The control methods swallow exceptions from the
 * client, and only one status listener is kept registered at a time.
 */
package co.cytero.videoapp.playback.chromecast

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.playback.CyteroPlayer
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.PlaybackState
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import org.json.JSONObject
import javax.inject.Inject

class CyteroChromecastPlayer(private val castSession: CastSession?) : CyteroPlayer() {

    @Inject
    lateinit var mAdsManager: IAdsManager

    private var savedPosition: Long = 0
    private var remoteMediaClientListener: RemoteMediaClient.Listener? = null

    /**
     * Read again on each access instead of being cached, so the current client of the session is
     * always used.
     */
    val player: RemoteMediaClient?
        get() = castSession?.remoteMediaClient

    val mediaStatus: MediaStatus?
        get() = player?.mediaStatus

    override val isAlive: Boolean
        get() = player != null

    /**
     * Negative approximate positions are clamped, so -200 reads as 0; with no client the value
     * comes from savedPosition.
     */
    override val currentPosition: Long
        get() = player?.approximateStreamPosition?.coerceAtLeast(0) ?: savedPosition

    override val duration: Long
        get() = player?.streamDuration ?: 0

    override val isPlaying: Boolean
        get() = player?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING

    override val playbackState: PlaybackState
        get() {
            val status = player?.mediaStatus ?: return PlaybackState.IDLE

            // Buffering, loading and any other receiver state are reported as IDLE, the same as
            // having no media status.
            return when (status.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING -> PlaybackState.PLAYING
                MediaStatus.PLAYER_STATE_PAUSED -> PlaybackState.PAUSED
                else -> PlaybackState.IDLE
            }
        }

    init {
        // Must run before start, because mAdsManager is lateinit and start uses it at once.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    /**
     * The casts are preconditions: a video that is not an ImaVideoItem, a channel that is not an
     * ImaVideoGroup or a connector that is not an IAdsSurfaceConnector throws ClassCastException
     * before any ad lookup or load.
     */
    fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
        mAdsManager.generateAdsInfo(
            video as ImaVideoItem,
            channel as ImaVideoGroup,
            adsPlayerConnector as IAdsSurfaceConnector
        ) { adsInfo: AdsInfo? ->
            val title = video.title
            val link = video.url

            DPLog.it(TAG, "Starting video [%s]: [%s]", title, link)

            val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
            metadata.putString(MediaMetadata.KEY_TITLE, title)

            // Each ad key is added only when its value is present, so a null adsInfo sends an
            // empty JSON object as custom data.
            val customData = JSONObject()
            adsInfo?.adTagUrl?.apply { customData.put("vmapURL", this) }
            adsInfo?.adsResponse?.apply { customData.put("vmapString", this) }

            val mediaInfo = MediaInfo.Builder(link)
                .setCustomData(customData)
                .setContentType("hls")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build()

            // Playback always starts at 0 here; a stored init position is applied afterwards
            // through seekToInitPosition.
            val loadOptions = MediaLoadOptions.Builder()
                .setAutoplay(true)
                .setPlayPosition(0)
                .build()

            // Exceptions thrown while issuing the load are logged here, while failures reported by
            // the receiver arrive later in the result callback.
            try {
                player?.load(mediaInfo, loadOptions)?.setResultCallback { mediaChannelResult ->
                    if (mediaChannelResult.status.isSuccess) {
                        DPLog.it(TAG, "RemoteMediaClient load result: [%s]", mediaChannelResult.status)
                    } else {
                        DPLog.et(TAG, "RemoteMediaClient wasn't able to start: [%s]", mediaChannelResult.status)
                    }
                }
            } catch (e: Exception) {
                DPLog.e(e)
            }
        }
    }

    fun togglePlayback() {
        // Anything other than PLAYING, such as buffering or idle, leads to resume.
        if (isPlaying) pause() else resume()
    }

    fun resume() {
        try {
            player?.play()
        } catch (ignore: Exception) {
        }
    }

    fun stop() {
        try {
            player?.stop()
        } catch (ignore: Exception) {
        }
    }

    fun pause() {
        try {
            player?.pause()
        } catch (ignore: Exception) {
        }
    }

    fun seekTo(position: Long) {
        try {
            player?.seek(position);
        } catch (ignore: Exception) {
        }
    }

    fun seekToInitPosition() {
        try {
            // The position is reset after seeking, so the jump happens once; later calls do
            // nothing until a new positive init position is set.
            if (mInitPosition > 0) {
                player?.seek(mInitPosition);
                mInitPosition = 0
            }
        } catch (ignore: Exception) {
        }
    }

    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        // Null unregisters the stored listener. A non-null listener replaces the stored one.
        if (listener == null) {
            if (remoteMediaClientListener != null) {
                player?.removeListener(remoteMediaClientListener)
                remoteMediaClientListener = null
            }
        } else {
            // The old listener is removed before the new one is added, so the client never holds
            // two of them.
            remoteMediaClientListener?.let { player?.removeListener(it) }
            remoteMediaClientListener = listener
            player?.addListener(listener)
        }
    }

    companion object {

        val TAG: String = LogTags.CHROMECAST
    }
}
