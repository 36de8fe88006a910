package co.cytero.videoapp.domain.auth

import co.cytero.core.data.auth.AuthService
import io.reactivex.Completable

/** The phone app's way to the sign-in flow. */
interface AuthInteractorPhone {
    /** Starts this run's session: the one kept from the last run, or an anonymous one. */
    fun initSession(): Completable

    class Impl(private val authService: AuthService) : AuthInteractorPhone {
        override fun initSession(): Completable = authService.initSession()
    }
}
