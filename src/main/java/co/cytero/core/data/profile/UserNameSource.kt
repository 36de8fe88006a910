/*
 * Turns each session user-info update into an optional UserNames value, hiding names for anonymous
 * users the same way UserIdSource hides the id.
 */
package co.cytero.core.data.profile

import co.cytero.core.data.entity.profile.UserNames
import co.cytero.videoapp.data.Session
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Observable

interface UserNameSource {

    val userName: Observable<Optional<UserNames>>

    class Impl(oldSession: Session) : UserNameSource {
        override val userName: Observable<Optional<UserNames>> =
            oldSession.onUserInfoChanged().map { userInfo ->
                if (userInfo.isAnonymous) {
                    None
                } else {
                    // Missing first, last or display names become empty strings, so a
                    // non-anonymous user always yields Some even with no names set.
                    Some(
                        UserNames(
                            firstName = userInfo.firstName ?: "",
                            lastName = userInfo.lastName ?: "",
                            displayName = userInfo.displayName ?: ""
                        )
                    )
                }
            }
    }
}
