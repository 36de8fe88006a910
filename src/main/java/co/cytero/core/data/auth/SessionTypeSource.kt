package co.cytero.core.data.auth

import io.reactivex.Observable

interface SessionTypeSource {

    /** The kind of the current session, now and at each session start. */
    val sessionType: Observable<SessionType>

    enum class SessionType(val isAnonymous: Boolean, val isAuthorized: Boolean) {
        /** No session has started yet. */
        Unknown(false, false),
        Anonymous(true, false),
        Authorized(false, true)
    }
}
