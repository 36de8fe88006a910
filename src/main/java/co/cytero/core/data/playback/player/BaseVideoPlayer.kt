package co.cytero.core.data.playback.player

import co.cytero.core.data.playback.PlaybackController
import io.reactivex.Observable

/**
 * What the controls drive on either player, local or remote.
 */
interface BaseVideoPlayer {
    val progress: Observable<PlaybackController.Progress>

    fun resume()
    fun pause()
    fun seekTo(position: Long)
    fun stop()
}
