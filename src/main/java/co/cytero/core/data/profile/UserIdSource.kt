/*
 * Exposes the signed-in user's id as a stream derived from the session's user-info updates, with
 * anonymous users reported as absent.
 */
package co.cytero.core.data.profile

import co.cytero.videoapp.data.Session
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import io.reactivex.Observable

interface UserIdSource {

    val id: Observable<Optional<String>>

    class Impl(oldSession: Session) : UserIdSource {
        override val id: Observable<Optional<String>> =
            oldSession
                .onUserInfoChanged()
                .map { user ->
                    if (user.isAnonymous) {
                        // Anonymous users yield None regardless of any id they carry.
                        None
                    } else {
                        user.id.toOptional()
                    }
                }

    }
}
