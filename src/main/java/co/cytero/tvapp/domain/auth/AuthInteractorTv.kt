package co.cytero.tvapp.domain.auth

import co.cytero.core.api.model.User
import co.cytero.core.data.auth.AuthService
import co.cytero.core.data.network.NetworkResult
import io.reactivex.Single

/** The TV app's way to the sign-in flow. */
interface AuthInteractorTv {
    /** Signs in with e-mail and password; on success the user's session replaces the current one. */
    fun signIn(email: String, password: String): Single<NetworkResult<User>>

    class Impl(private val authService: AuthService) : AuthInteractorTv {
        override fun signIn(email: String, password: String): Single<NetworkResult<User>> = authService.signIn(email, password)
    }
}
