package co.cytero.core.data.auth

import co.cytero.core.api.model.User
import co.cytero.videoapp.data.Session
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable

/** Starts sessions on the legacy [Session] and tells who is signed in. */
interface SessionManager : SessionTypeSource {

    /** The session's user (anonymous ones too), now and at each change; None before any session. */
    val user: Observable<Optional<User>>

    /** True when a session runs (one kept from an earlier start counts). */
    fun hasSession(): Boolean

    /** Makes [user] the session's user on the device [deviceId]; the session is kept across starts. */
    fun startSession(user: User, deviceId: String)

    class Impl(private val session: Session, sessionStorage: SessionStorage) : SessionManager {

        init {
            sessionStorage.restore()
        }

        override val user: Observable<Optional<User>> = Observable.defer {
            val users = session.onUserInfoChanged().map<Optional<User>> { Some(it) }
            if (session.user == null) users.startWith(None) else users
        }

        override val sessionType: Observable<SessionTypeSource.SessionType> = user.map {
            when {
                it !is Some -> SessionTypeSource.SessionType.Unknown
                it.value.isAnonymous -> SessionTypeSource.SessionType.Anonymous
                else -> SessionTypeSource.SessionType.Authorized
            }
        }

        override fun hasSession(): Boolean = session.user != null

        override fun startSession(user: User, deviceId: String) {
            session.deviceId = deviceId
            session.user = user
        }
    }
}
