/*
 * Drives playback on a cast receiver through a RemoteMediaClient. A shared tick stream, fed by a
 * one-second timer and by the client's status updates, drives both the status and progress streams
 * on the main scheduler. Commands go straight to the client.
 */
package co.cytero.core.data.playback.cast

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.PlaybackController
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.playback.player.RemoteVideoPlayer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import io.reactivex.Observable
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The cast device's player. The receiver gets the ads as custom data: "vmapURL" for a VMAP URL,
 * "vmapString" for a VMAP document. Status and progress are read each second and on each update
 * of the client.
 */
class CastVideoPlayer(
    private val client: RemoteMediaClient,
    private val schedulers: SchedulersSet
) : RemoteVideoPlayer {

    /**
     * share keeps one timer and one client listener for all subscribers and releases them when the
     * last one unsubscribes.
     */
    private val ticks: Observable<Unit> = Observable.merge(
        Observable.interval(0, 1, TimeUnit.SECONDS).map { },
        Observable.create { emitter ->
            val listener = object : RemoteMediaClient.Listener {
                override fun onStatusUpdated() = emitter.onNext(Unit)
            }
            // The cancellable is set before the listener is added, so disposal always removes the
            // listener.
            emitter.setCancellable { client.removeListener(listener) }
            client.addListener(listener)
        }
    ).observeOn(schedulers.main).share()

    /**
     * distinctUntilChanged means a steady Playing read every second is emitted only once.
     */
    override val status: Observable<RemoteVideoPlayer.Status> = ticks.map { readStatus() }.distinctUntilChanged()

    /**
     * Progress is emitted on every tick without deduplication, with position and duration as the
     * client reports them in milliseconds.
     */
    override val progress: Observable<PlaybackController.Progress> =
        ticks.map { PlaybackController.Progress(client.approximateStreamPosition, client.streamDuration) }

    override fun startPlayVideo(data: PlaybackController.VideoViewData, position: Long) {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        metadata.putString(MediaMetadata.KEY_TITLE, data.playingVideoEntity.title)
        val customData = JSONObject()
        // With no ads, customData stays an empty JSON object.
        when (val ads = data.ads) {
            is VmapAds.Url -> customData.put("vmapURL", ads.url)
            is VmapAds.Xml -> customData.put("vmapString", ads.xml)
            null -> Unit
        }
        // The duration is multiplied by 1000 into milliseconds; for example, 95 becomes 95000.
        val media = MediaInfo.Builder(data.url.url.value)
            .setContentType("hls")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(metadata)
            .setCustomData(customData)
            .setStreamDuration(data.playingVideoEntity.video.duration * 1000)
            .build()
        // Autoplay starts the receiver at position without a separate play call.
        client.load(media, MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(position).build())
    }

    /**
     * Commands pass straight to the client and their results are not awaited; the status ticks
     * show the effect.
     */
    override fun resume() {
        client.play()
    }

    override fun pause() {
        client.pause()
    }

    override fun seekTo(position: Long) {
        client.seek(position)
    }

    override fun stop() {
        client.stop()
    }

    private fun readStatus(): RemoteVideoPlayer.Status {
        // When there is no media status yet, the player counts as Idle.
        val status = client.mediaStatus ?: return RemoteVideoPlayer.Status.Idle
        return when (status.playerState) {
            MediaStatus.PLAYER_STATE_PLAYING -> RemoteVideoPlayer.Status.Playing
            MediaStatus.PLAYER_STATE_PAUSED -> RemoteVideoPlayer.Status.Paused
            MediaStatus.PLAYER_STATE_BUFFERING -> RemoteVideoPlayer.Status.Buffering
            // An idle player whose media finished maps to Finished; any other idle reason, such as
            // an error or a cancel, stays Idle.
            MediaStatus.PLAYER_STATE_IDLE ->
                if (status.idleReason == MediaStatus.IDLE_REASON_FINISHED) RemoteVideoPlayer.Status.Finished
                else RemoteVideoPlayer.Status.Idle
            else -> RemoteVideoPlayer.Status.Unknown
        }
    }
}
