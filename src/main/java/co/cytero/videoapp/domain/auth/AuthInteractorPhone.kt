package co.cytero.videoapp.domain.auth

import co.cytero.core.api.model.User
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Completable
import io.reactivex.Single

/** The phone app's way to the sign-in flow. */
interface AuthInteractorPhone {
    /** Starts this run's session: the one kept from the last run, or an anonymous one. */
    fun initSession(): Completable

    /** Signs in with e-mail and password; on success the user's session replaces the current one. */
    fun signIn(email: String, password: String): Single<NetworkResult<User>>

    class Impl(private val authService: AuthService) : AuthInteractorPhone {
        override fun initSession(): Completable = authService.initSession()

        override fun signIn(email: String, password: String): Single<NetworkResult<User>> = authService.signIn(email, password)
    }
}
