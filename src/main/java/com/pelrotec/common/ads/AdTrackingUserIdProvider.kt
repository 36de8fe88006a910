/*
 * Resolves the user id sent for ad tracking as a Single<String>. It zips three sources: the
 * privacy configuration (subscribed on the io scheduler), the first session type and the first
 * user value. Limited tracking or a missing user gives "0". Otherwise the id depends on whether
 * the session is anonymous.
 */
package com.pelrotec.common.ads

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.User
import co.cytero.core.data.auth.AnonymousUserIdProvider
import co.cytero.core.data.auth.SessionManager
import co.cytero.core.data.auth.SessionTypeSource
import co.cytero.extenstions.rx2.takeFirst
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.Single
import io.reactivex.functions.Function3

class AdTrackingUserIdProvider(
        private val adsPrivacyService: AdsPrivacyService,
        private val sessionManager: SessionManager,
        private val anonymousUserIdProvider: AnonymousUserIdProvider,
        private val schedulers: SchedulersSet
) : UserIdProvider {

    /**
     * single(...) supplies Unknown or None if the preceding stream completes with no item, so zip
     * can still emit a result.
     */
    override fun provideId(): Single<String> =
            Single.zip(
                    adsPrivacyService.adsPrivacyConfiguration.subscribeOn(schedulers.io),
                    sessionManager.sessionType
                            .takeFirst()
                            .single(SessionTypeSource.SessionType.Unknown),
                    sessionManager.user
                            .takeFirst()
                            .single(None),
                    Function3<AdsPrivacyConfiguration, SessionTypeSource.SessionType, Optional<User>, String> { privacyConfig, sessionType, user ->
                        if (!privacyConfig.limitAdTracking && user is Some) {
                            // Anonymous sessions use the separately provided anonymous id instead
                            // of the user's own id.
                            if (sessionType.isAnonymous) {
                                anonymousUserIdProvider.getAnonymousUserId()
                            } else {
                                user.value.id
                            }
                        } else {
                            "0" // ad tracking limited or no user
                        }
                    })

}
