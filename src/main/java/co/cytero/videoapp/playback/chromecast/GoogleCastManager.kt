/*
 * Implements CastManager over the Cast framework by tracking the current CastSession through a
 * session manager listener and keeping one CyteroChromecastPlayer per connected session. All
 * playback calls delegate to that player and are skipped while none exists. The constructor picks
 * up a session that is already running but creates no player for it; a player appears only when
 * the listener reports a started or resumed session. It is dropped on end or failure, after the
 * ChromecastListener has been told. The listener gets events only between startDiscover and
 * stopDiscover, and the position captured while a session ends keeps playbackPosition answering
 * after the player is gone.
 */
package co.cytero.videoapp.playback.chromecast

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.IAdsPlayerConnector
import co.cytero.videoapp.playback.CastManager
import co.cytero.videoapp.util.LogTags
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

class GoogleCastManager(private val mContext: Context, private val listener: ChromecastListener?) : CastManager {

    override var player: CyteroChromecastPlayer? = null
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null
    private var lastPlaybackPosition: Long? = null
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null

    init {
        try {
            // If getting the shared context throws, castContext stays null and every later
            // sessionManager call does nothing.
            castContext = CastContext.getSharedInstance(mContext)
            castSession = castContext?.sessionManager?.currentCastSession
        } catch (ignore: Exception) {
        }

        // The listener is only created here; it starts getting callbacks once startDiscover
        // registers it.
        setupCastListener()
    }

    /**
     * A position stored when a session ended takes precedence over the live one: a session that
     * ended at 95000 ms keeps reporting 95000 after the player is dropped.
     */
    override val playbackPosition: Long
        get() = lastPlaybackPosition ?: (player?.currentPosition ?: 0)

    override fun stop() {
        player?.stop()
    }

    override fun resume() {
        player?.resume()
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun start(video: VideoItem, channel: Channel, adsPlayerConnector: IAdsPlayerConnector) {
        DPLog.d(TAG, "startVideo $video")
        player?.start(video, channel, adsPlayerConnector)
    }

    override fun togglePlayback() {
        player?.togglePlayback()
    }

    override fun pause() {
        player?.pause()
    }

    override fun setPlaybackInitPosition(position: Long) {
        // Ignored when no session has connected, because the player is null.
        player?.setInitPosition(position)
    }

    override fun teardown() {
        // The status listener is removed before the session ends; passing true to
        // endCurrentSession also asks the receiver to stop casting.
        player?.setOnStatusUpdatedListener(null)
        castContext?.sessionManager?.endCurrentSession(true)
    }

    override fun initMediaRouteButton(button: MediaRouteButton) {
        CastButtonFactory.setUpMediaRouteButton(mContext, button)
    }

    override fun startDiscover() {
        // Recreates the listener if none is stored, so a null listener is never registered.
        if (sessionManagerListener == null) {
            setupCastListener()
        }

        castContext?.sessionManager?.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override fun stopDiscover() {
        // The listener object is kept, so a later startDiscover registers the same instance again.
        castContext?.sessionManager?.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    override val deviceName: String?
        get() = castSession?.castDevice?.friendlyName

    override fun setOnStatusUpdatedListener(listener: RemoteMediaClient.Listener?) {
        player?.setOnStatusUpdatedListener(listener)
    }

    private fun setupCastListener() {
        sessionManagerListener = object : SessionManagerListener<CastSession> {
            // The error code is ignored, and ended, resume-failed and start-failed all take the
            // same disconnect path.
            override fun onSessionEnded(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            // A resumed session is handled the same way as a new one, with a fresh player wrapping
            // the given session.
            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
                onApplicationConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                DPLog.checkpoint(TAG)
                onApplicationDisconnected()
            }

            // The starting, resuming and suspended events only log, so a suspended session keeps
            // its player.
            override fun onSessionStarting(session: CastSession) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionEnding(session: CastSession) {
                DPLog.checkpoint(TAG)
                // keep the cast position so it is still available after the session ends
                lastPlaybackPosition = player?.currentPosition
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                DPLog.checkpoint(TAG)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                DPLog.checkpoint(TAG)
            }

            private fun onApplicationConnected(castSession: CastSession) {
                DPLog.checkpoint(TAG)
                this@GoogleCastManager.castSession = castSession
                // The new player starts with no status listener, so callers must register one
                // again after each connect.
                player = CyteroChromecastPlayer(castSession)
                listener?.onChromecastConnected()
            }

            private fun onApplicationDisconnected() {
                DPLog.checkpoint(TAG)
                listener?.onChromecastDisconnected()
                // Dropped once the listener has read the position from them.
                castSession = null
                player = null
            }
        }
    }

    companion object {
        private val TAG = LogTags.CHROMECAST
    }
}
