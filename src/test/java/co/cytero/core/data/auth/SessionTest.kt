/*
 * Uses TestBackend's session manager, auth and user-id provider against the stub backend. The
 * first test records every session type from before initSession, through a failed and a successful
 * sign-in, to sign-out. It also checks that a fresh Session, with storage on the same context,
 * reads back Authorized. The second test shows the ad user id as "0" before any session and once
 * ad tracking is limited; otherwise it is the anonymous id or the signed-in user id.
 */
package co.cytero.core.data.auth

import co.cytero.core.data.auth.SessionTypeSource.SessionType.Anonymous
import co.cytero.core.data.auth.SessionTypeSource.SessionType.Authorized
import co.cytero.core.data.auth.SessionTypeSource.SessionType.Unknown
import co.cytero.core.data.network.NetworkResult
import co.cytero.testing.TestBackend
import co.cytero.videoapp.data.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session from the first start through sign-in and sign-out, and the ad-tracking user id. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val b = TestBackend()

    @After
    fun stop() = b.close()

    @Test
    fun signInAndOutChangeTheSessionType() {
        // Subscribed before initSession, so the initial Unknown is part of the list checked at the
        // end.
        val types = b.sessionManager.sessionType.test()
        b.auth.initSession().blockingAwait()

        // A wrong password gives an Error result and leaves the session Anonymous; it adds no
        // entry to the final list.
        assertTrue(b.signIn(password = "wrong") is NetworkResult.Error)
        assertEquals(Anonymous, types.values().last())

        b.signIn()
        assertEquals("u1", b.session.userId)
        // Exactly one purchase sync has run at this point, so the failed attempt started none.
        assertEquals(1, b.purchaseSyncs)
        // The next start finds the signed-in session again.
        val restarted = Session()
        // A new Session object reads the stored sign-in back through SessionStorage on the same
        // context, as the next start of the app would.
        assertEquals(Authorized, SessionManager.Impl(restarted, SessionStorage.Impl(restarted, b.context)).sessionType.blockingFirst())

        b.auth.signOut().blockingAwait()
        assertEquals(listOf(Unknown, Anonymous, Authorized, Anonymous), types.values())
    }

    @Test
    fun userIdIsZeroUnlessAdTrackingIsAllowedAndAUserIsThere() {
        fun id() = b.userIdProvider.provideId().blockingGet()
        assertEquals("0", id())

        b.auth.initSession().blockingAwait()
        assertEquals(b.anonymousIds.getAnonymousUserId(), id())

        b.signIn()
        assertEquals("u1", id())

        // Written straight into the ads_privacy preferences; commit is synchronous, so the next
        // id() call already sees the limit.
        b.context.getSharedPreferences("ads_privacy", 0).edit().putBoolean("limit_ad_tracking", true).commit()
        assertEquals("0", id())
    }
}
