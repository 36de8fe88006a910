/*
 * Declares the contract of a single player. It exposes playback state, progress and the current
 * video as streams, starts a video at a given position with or without autoplay, and reports and
 * ends its connection.
 */
package co.cytero.core.data.playback

import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.entity.VideoInfoEntity
import co.cytero.core.data.playback.ads.VmapAds
import co.cytero.core.data.video.UrlData
import com.gojuno.koptional.Optional
import io.reactivex.Observable

interface PlaybackController {

    val state: Observable<State>
    val currentProgress: Observable<Progress>
    val currentVideo: Observable<Optional<VideoInfoEntity>>

    fun startPlayVideo(
        data: VideoViewData,
        position: Long,
        autoPlay: Boolean
    )

    fun isPlayerConnected(): Observable<Boolean>

    fun disconnect()

    enum class State {
        Idle,
        Buffering,
        Pausing,
        Playing,
        Ended
    }

    data class VideoViewData(
        val url: UrlData,
        val playingVideoEntity: PlayingVideoEntity,
        val ads: VmapAds?
    )

    /**
     * Position and duration travel together, so one emission gives a matching pair.
     */
    data class Progress(
        val position: Long,
        val duration: Long
    )
}
