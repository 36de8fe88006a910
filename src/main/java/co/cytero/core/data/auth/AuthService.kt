package co.cytero.core.data.auth

import co.cytero.core.analytics.AuthAnalytics
import co.cytero.core.api.model.User
import co.cytero.core.data.MicrositeProvider
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.AuthApiService
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.services.purchase.PurchaseService
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.Single

/** Signing in and out against the backend; every start runs a session, anonymous at first. */
interface AuthService {

    /** Keeps the session of the last start, or starts an anonymous one (the first start). */
    fun initSession(): Completable

    /** Signs in; on success the user's session replaces the current one. */
    fun signIn(email: String, password: String): Single<NetworkResult<User>>

    /** Signs out at the backend and goes back to the anonymous session, whatever it answers. */
    fun signOut(): Completable

    class Impl(
        private val sessionManager: SessionManager,
        private val purchaseService: PurchaseService,
        private val disposable: GlobalDisposable,
        private val apiService: AuthApiService,
        private val analytics: AuthAnalytics,
        private val anonymousUserIdProvider: AnonymousUserIdProvider,
        private val micrositeProvider: MicrositeProvider,
        private val deviceIdProvider: DeviceIdProvider
    ) : AuthService {

        override fun initSession(): Completable = Completable.fromAction {
            if (!sessionManager.hasSession()) startAnonymousSession()
        }

        override fun signIn(email: String, password: String): Single<NetworkResult<User>> =
            apiService.signIn(micrositeProvider.microsite, email, password, deviceIdProvider.deviceId)
                .doOnSuccess {
                    if (it is NetworkResult.Success) {
                        sessionManager.startSession(it.data, deviceIdProvider.deviceId)
                        analytics.trackSignIn()
                        // Purchases made before signing in now belong to this user.
                        disposable += purchaseService.synchronizePurchases().onErrorComplete().subscribe()
                    }
                }

        override fun signOut(): Completable =
            apiService.signOut(micrositeProvider.microsite)
                .doOnSuccess {
                    startAnonymousSession()
                    analytics.trackSignOut()
                }
                .ignoreElement()

        private fun startAnonymousSession() {
            val user = JsonObject().apply {
                addProperty("id", anonymousUserIdProvider.getAnonymousUserId())
                addProperty("anonymous", true)
            }
            sessionManager.startSession(Gson().fromJson(user, User::class.java), deviceIdProvider.deviceId)
        }
    }
}
