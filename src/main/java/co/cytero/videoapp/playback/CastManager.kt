/*
 * Declares the cast half of legacy playback: device discovery through a MediaRouteButton, starting
 * a channel's video with an ads player connector, transport controls, position and device name,
 * plus one RemoteMediaClient listener for status updates.
 */
package co.cytero.videoapp.playback

import androidx.mediarouter.app.MediaRouteButton
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.IAdsPlayerConnector
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/** The cast side of the legacy playback: discovery, the cast player and its controls. */
interface CastManager {
    val player: CyteroPlayer?
    val playbackPosition: Long
    val deviceName: String?
    fun stop()
    fun resume()
    fun seekTo(position: Long)
    fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector)
    fun togglePlayback()
    fun pause()
    fun setPlaybackInitPosition(position: Long)
    fun teardown()
    fun initMediaRouteButton(button: MediaRouteButton)
    fun startDiscover()
    fun stopDiscover()
    fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?)
}
