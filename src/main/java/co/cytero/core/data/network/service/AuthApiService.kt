/*
 * Wraps the sign-in and sign-out calls so that each yields a NetworkResult. Unlike the other
 * services here, the caller passes the microsite in.
 */
package co.cytero.core.data.network.service

import co.cytero.core.api.model.User
import co.cytero.core.data.network.CommonPipelines
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.api.AuthApi
import co.cytero.core.data.network.entity.request.SignInRequest
import io.reactivex.Single

interface AuthApiService {

    /**
     * deviceId travels in the request body next to the e-mail and password.
     */
    fun signIn(microsite: String, email: String, password: String, deviceId: String): Single<NetworkResult<User>>

    fun signOut(microsite: String): Single<NetworkResult<Unit>>

    class Impl(
        private val authApi: AuthApi,
        private val commonPipelines: CommonPipelines
    ) : AuthApiService {

        // Success carries the User just as Gson decoded it from the response.
        override fun signIn(microsite: String, email: String, password: String, deviceId: String): Single<NetworkResult<User>> =
            commonPipelines.resultPipe(authApi.signIn(microsite, SignInRequest(email, password, deviceId)), 0) {
                NetworkResult.Success(it)
            }

        // Sign-out returns no body, so completion is mapped to Success(Unit).
        override fun signOut(microsite: String): Single<NetworkResult<Unit>> =
            commonPipelines.resultPipe(authApi.signOut(microsite).toSingleDefault(Unit), 0) {
                NetworkResult.Success(it)
            }
    }
}
