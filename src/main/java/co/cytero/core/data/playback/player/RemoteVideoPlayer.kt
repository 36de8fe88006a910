/*
 * Extends the shared controls for a cast device with a stream of its playback state and a call
 * that starts a video at a position.
 */
package co.cytero.core.data.playback.player

import co.cytero.core.data.playback.PlaybackController
import io.reactivex.Observable

/**
 * The player of a cast device.
 */
interface RemoteVideoPlayer : BaseVideoPlayer {

    enum class Status {
        Idle, Finished, Paused, Playing, Buffering, Unknown
    }

    val status: Observable<Status>

    fun startPlayVideo(data: PlaybackController.VideoViewData, position: Long)
}
