/*
 * Tracks the Cast session and exposes a remote player for it. Session callbacks push either a new
 * CastVideoPlayer or None into one BehaviorSubject, and status is derived from that subject, so
 * both streams agree. The constructor reads any session already running before it listens for
 * changes.
 */
package co.cytero.core.data.playback.cast

import android.content.Context
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.playback.player.RemoteVideoPlayer
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The cast session: connected while a session with a cast device runs, with that device's player.
 */
interface CastService {

    enum class Status {
        Connected, Disconnected
    }

    val status: Observable<Status>
    val remoteVideoPlayer: Observable<Optional<RemoteVideoPlayer>>

    fun disconnect(stopCasting: Boolean)

    class Impl(context: Context, private val schedulers: SchedulersSet) : CastService {
        private val sessionManager = CastContext.getSharedInstance(context).sessionManager

        // One player per session, shared by every subscriber.
        private val player = BehaviorSubject.createDefault<Optional<RemoteVideoPlayer>>(None)

        // BehaviorSubject replays its latest value, so a new subscriber learns the current player
        // at once; before any session that value is None.
        override val remoteVideoPlayer: Observable<Optional<RemoteVideoPlayer>> = player
        // The status is not deduplicated: each start or resume emits Connected again, with a new
        // player.
        override val status: Observable<Status> =
            player.map { if (it.toNullable() != null) Status.Connected else Status.Disconnected }

        // The listener is declared above init so it is set when init registers it; if it were
        // moved below init, it would still be null there.
        private val listener = object : SessionManagerListener<CastSession> {
            // Starting, ending, resuming and suspension leave the current player as it is; only a
            // start or resume changes it to a new player, and only an end or failure sets None.
            override fun onSessionStarting(session: CastSession) {}
            override fun onSessionStarted(session: CastSession, sessionId: String) = connected(session)
            override fun onSessionStartFailed(session: CastSession, error: Int) = disconnected()
            override fun onSessionEnding(session: CastSession) {}
            override fun onSessionEnded(session: CastSession, error: Int) = disconnected()
            override fun onSessionResuming(session: CastSession, sessionId: String) {}
            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = connected(session)
            override fun onSessionResumeFailed(session: CastSession, error: Int) = disconnected()
            override fun onSessionSuspended(session: CastSession, reason: Int) {}
        }

        init {
            // Picks up a session that began before this instance existed, because the listener
            // hears only later changes.
            sessionManager.currentCastSession?.let { connected(it) }
            sessionManager.addSessionManagerListener(listener, CastSession::class.java)
        }

        // When stopCasting is true, the receiver app stops as well; the ended callback then pushes
        // None.
        override fun disconnect(stopCasting: Boolean) = sessionManager.endCurrentSession(stopCasting)

        // A fresh CastVideoPlayer is built on each start or resume and wraps that session's
        // RemoteMediaClient.
        private fun connected(session: CastSession) =
            player.onNext(CastVideoPlayer(session.remoteMediaClient, schedulers).toOptional())

        private fun disconnected() = player.onNext(None)
    }
}
