/*
 * Fills the CastManager role with no Cast support: it reports no player, no device name and a
 * playback position of 0, and every command, including discovery, route button setup and teardown,
 * returns without doing anything. Callers can therefore hold a CastManager and call it the same
 * way whether or not casting is available.
 */
package co.cytero.videoapp.playback.chromecast

import androidx.mediarouter.app.MediaRouteButton
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.CastManager
import co.cytero.videoapp.playback.CyteroPlayer
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class NoopCastManager : CastManager {

    override val player: CyteroPlayer?
        get() = null

    override val playbackPosition: Long
        get() = 0

    override fun stop() {
    }

    override fun resume() {
    }

    override fun seekTo(position: Long) {
    }

    override fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
    }

    override fun togglePlayback() {
    }

    override fun pause() {
    }

    override fun setPlaybackInitPosition(position: Long) {
    }

    override fun teardown() {
    }

    override fun initMediaRouteButton(button: MediaRouteButton) {
    }

    override fun startDiscover() {
    }

    override fun stopDiscover() {
    }

    override val deviceName: String?
        get() = null

    override fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
    }
}
