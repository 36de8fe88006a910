/*
 * Checks that the lock-icon stream built by AppModule lists a paid cached item while the user owns
 * no bundle, and drops it once they do. One cached item is parsed without freeToWatch and one with
 * it set to true. The enabled service reads subscriptions from the test backend, and the consumer
 * carries a funnel. update() runs once before sign-in and once after, and the stream must emit
 * exactly twice: first the paid uid alone, then an empty list.
 */
package co.cytero.common.funnel.lock

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.data.subscription.SubscriptionApi
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Funnel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.ConsumerProvider
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.di.modules.app.AppModule
import co.cytero.testing.TestBackend
import com.google.gson.Gson
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Paid items show a lock until the user owns a bundle. */
@RunWith(RobolectricTestRunner::class)
class LockIconServiceTest {

    private val b = TestBackend()

    @After
    fun stop() = b.close()

    @Test
    fun aPaidItemLosesItsLockOnceABundleIsOwned() {
        // Only uid is given, so freeToWatch is absent from the JSON; the test expects this item to
        // be locked.
        val paid = Gson().fromJson("""{"uid":"movie1"}""", VideoItem::class.java)
        b.cache.putItem(paid)
        b.cache.putItem(Gson().fromJson("""{"uid":"free","freeToWatch":true}""", VideoItem::class.java))
        val enabled = LockIconEnabledService.Impl(ISubscriptionRepository.Impl(b.retrofit.create(SubscriptionApi::class.java), b.microsite))
        val withFunnel = object : ConsumerProvider {
            override val consumer = Single.just(Consumer(funnel = Funnel()))
        }
        // Subscribed before either update, so both emissions are recorded in order.
        val shown = AppModule.provideLockIconService(b.cache, withFunnel, enabled).getLockIconsToShow().test()

        enabled.update().blockingAwait()
        b.signIn(email = "ben@example.com", password = "secret2")
        // After sign-in the second update sees the owned bundle, and the expected empty list shows
        // the paid item is no longer locked.
        enabled.update().blockingAwait()

        assertEquals(listOf(listOf("movie1"), emptyList()), shown.values().map { list -> list.map { it.uid } })
    }
}
