package co.cytero.core.data.network.api

import co.cytero.core.api.model.User
import co.cytero.core.data.network.entity.request.SignInRequest
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's sign-in and sign-out; the user it answers carries the session token. */
interface AuthApi {

    @POST("{microsite}/auth/signin")
    fun signIn(@Path("microsite") microsite: String, @Body body: SignInRequest): Single<User>

    @POST("{microsite}/auth/signout")
    fun signOut(@Path("microsite") microsite: String): Completable
}
