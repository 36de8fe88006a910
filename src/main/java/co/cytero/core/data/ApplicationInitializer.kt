/*
 * Emits InProgress, then runs the startup steps one after another and emits Success once all of
 * them complete. A failing step stops the chain, and its error becomes one of three error states,
 * each carrying a message resource. The remote settings and client info steps swallow their
 * errors, so they never stop startup.
 */
package co.cytero.core.data

import androidx.annotation.StringRes
import co.cytero.common.data.IDataRepository
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.data.auth.AuthService
import co.cytero.videoapp.R
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.IRemoteConfig
import io.reactivex.Completable
import io.reactivex.Observable
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * Gets the app ready to show content: the remote settings, a session, the start info, the
 * client info (kept in the session for the ad URLs), the consumer and the bundles on sale. Each subscriber to [state] starts it anew.
 */
interface ApplicationInitializer {

    val state: Observable<State>

    sealed class State {
        object InProgress : State()
        object Success : State()
        sealed class Error(@StringRes val messageId: Int) : State() {
            object Network : Error(R.string.error_network)
            object ServerError : Error(R.string.error_server)
            object Generic : Error(R.string.error_request_failed)
        }
    }

    class Impl(
        private val remoteConfig: IRemoteConfig,
        private val authService: AuthService,
        private val dataRepository: IDataRepository,
        private val consumerProvider: ConsumerProvider,
        private val subscriptionRepository: ISubscriptionRepository
    ) : ApplicationInitializer {

        /**
         * concatArray starts each step only after the previous one completes, so every request
         * after initSession runs once the session step has finished.
         */
        override val state: Observable<State> = Completable.concatArray(
            remoteConfig.fetchAndActivateSettings().ignoreElement().onErrorComplete(),
            authService.initSession(),
            dataRepository.receiveStartInfo().ignoreElement(),
            dataRepository.getClientInfo().doOnSuccess { Session.getInstance().clientInfo = it }
                .ignoreElement().onErrorComplete(),
            consumerProvider.consumer.ignoreElement(),
            subscriptionRepository.getBundles().ignoreElement()
        )
            .andThen(Observable.just<State>(State.Success))
            .onErrorReturn {
                // HttpException means the server answered with an error status,
                // UnknownHostException that the host name could not be resolved, and anything else
                // becomes Generic; the stream ends after this one error state.
                when (it) {
                    is HttpException -> State.Error.ServerError
                    is UnknownHostException -> State.Error.Network
                    else -> State.Error.Generic
                }
            }
            .startWith(State.InProgress)
    }
}
