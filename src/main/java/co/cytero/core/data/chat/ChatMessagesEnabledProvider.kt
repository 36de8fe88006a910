/*
 * Works out from the session type and the user's display name whether the chat lets the user
 * write. Each new pair of latest values becomes one state, and nothing is emitted until both
 * sources have emitted once. A ban lookup on the io scheduler runs only for an authorized user
 * with a non-blank name. switchMap drops a lookup still running when a newer pair arrives, and
 * distinctUntilChanged holds back repeated states.
 */
package co.cytero.core.data.chat

import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.entity.profile.UserNames
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.network.service.ChatBannedApiService
import co.cytero.core.data.profile.UserNameSource
import co.cytero.videoapp.data.Session
import com.gojuno.koptional.Optional
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

interface ChatMessagesEnabledProvider {

    /**
     * Whether the user may write, at each session or name change: anonymous users may not, nor
     * users without a display name, nor users the backend bans; a failed ban check allows writing.
     */
    fun provideChatMessagesEnabled(): Observable<ChatMessagesEnabled>

    class Impl(
        private val chatBannedApiService: ChatBannedApiService,
        private val sessionTypeSource: SessionTypeSource,
        private val userNameSource: UserNameSource
    ) : ChatMessagesEnabledProvider {

        override fun provideChatMessagesEnabled(): Observable<ChatMessagesEnabled> =
            Observable.combineLatest(
                sessionTypeSource.sessionType,
                userNameSource.userName,
                BiFunction { type: SessionTypeSource.SessionType, name: Optional<UserNames> -> type to name })
                .switchMap { (type, name) ->
                    val userName = name.toNullable()?.displayName
                    // The order of the checks matters. For example, an Unknown session with a name
                    // gives Anonymous, because isAuthorized is false for both Unknown and
                    // Anonymous. A ban carries a null end.
                    when {
                        !type.isAuthorized -> Observable.just<ChatMessagesEnabled>(ChatMessagesEnabled.Disabled.Anonymous)
                        // A name such as "  " counts as blank and gives EmptyName.
                        userName.isNullOrBlank() -> Observable.just<ChatMessagesEnabled>(ChatMessagesEnabled.Disabled.EmptyName)
                        else -> chatBannedApiService.isBanned(Session.getInstance().userId).subscribeOn(Schedulers.io()).toObservable().map { result ->
                            if (result is NetworkResult.Success && result.data) ChatMessagesEnabled.Disabled.Banned(null)
                            else ChatMessagesEnabled.Enabled
                        }
                    }
                }
                .distinctUntilChanged()
    }
}
