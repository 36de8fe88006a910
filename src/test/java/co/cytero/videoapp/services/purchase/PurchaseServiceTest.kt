/*
 * Builds the purchase service through AppModule from the test backend's context and disposable, a
 * subscription repository on the backend's Retrofit, a lock-icon service that reads that
 * repository, Billing over a BillingClient, and analytics with no trackers. paidStore replaces
 * Billing with one over PaidBillingClient and rebuilds the service, so a test calls it first. Each
 * test subscribes to status with test() before purchasing, so every status emitted is recorded in
 * order. Outcomes are read from the server through bought and from the store through
 * billing.getPurchases.
 */
package co.cytero.videoapp.services.purchase

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.data.subscription.SubscriptionApi
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.analytics.core.tracker.TrackerAggregator
import co.cytero.core.billing.Billing
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.di.modules.app.AppModule
import co.cytero.testing.TestBackend
import co.cytero.testing.awaitUntil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PaidBillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Purchases go through the store stand-in, and paid ones reach the stub server as receipts. */
@RunWith(RobolectricTestRunner::class)
class PurchaseServiceTest {

    private val b = TestBackend()
    private val repository = ISubscriptionRepository.Impl(b.retrofit.create(SubscriptionApi::class.java), b.microsite)
    private val lockIcons = LockIconEnabledService.Impl(repository)
    /**
     * These are vars because paidStore replaces both; purchases captures billing when it is built,
     * so replacing billing alone would not reach it.
     */
    private var billing = Billing.Impl(BillingClient())
    private var purchases = purchaseService()
    /**
     * "b-premium" is the id the server lists once the purchase is accepted, and "premium_monthly"
     * is the sku the store reports.
     */
    private val premium = PurchaseRequest.NonConsumable("b-premium", "premium_monthly", "monthly")

    private fun purchaseService() = AppModule.providePurchaseService(
        b.context, repository, billing, b.disposable, lockIcons, PurchaseAnalytics.Impl(TrackerAggregator(emptyList()))
    )

    private fun paidStore() {
        billing = Billing.Impl(PaidBillingClient())
        purchases = purchaseService()
    }

    @After
    fun stop() = b.close()

    /**
     * Blocks on the server's list of purchased subscriptions and keeps only their ids.
     */
    private fun bought() = repository.getPurchasedSubscriptions().blockingGet().map { it.id }

    @Test
    fun byDefaultThePurchaseIsUnpaidAndUnlocksNothing() {
        b.signIn()
        val status = purchases.status.test()

        purchases.purchaseItem(premium)
        // Blocks until synchronization ends, so the assertions below see its final state.
        purchases.synchronizePurchases().blockingAwait()

        // With the default client, the purchase goes from Initiated straight to Failed.
        assertEquals(listOf(PurchaseStatus.Initiated, PurchaseStatus.Failed), status.values())
        assertEquals(emptyList<String>(), bought())
        // With nothing purchased, the lock icon stays on.
        assertEquals(true, lockIcons.lockIconEnabled.value)
    }

    @Test
    fun aPaidPurchaseSendsItsReceiptAndIsAcknowledgedOnceAccepted() {
        paidStore()
        b.signIn()
        val status = purchases.status.test()

        purchases.purchaseItem(premium)

        // Completion arrives asynchronously, so the test waits for Completed(true) before checking
        // the full sequence.
        status.awaitUntil { values().contains(PurchaseStatus.Completed(true)) }
        assertEquals(listOf(PurchaseStatus.Initiated, PurchaseStatus.Completed(true)), status.values())
        assertEquals(listOf("b-premium"), bought())
        // Once the server has accepted the receipt, the store's only purchase is acknowledged.
        assertTrue(billing.getPurchases().blockingGet().single().isAcknowledged)
        assertEquals(false, lockIcons.lockIconEnabled.value)
    }

    @Test
    fun aProductIsConsumedOnceAcceptedAndARefusedReceiptStaysOpenForTheNextSync() {
        paidStore()
        // No signIn before purchasing, so the server refuses the receipt.
        val status = purchases.status.test()

        // Signed out, the server refuses the receipt: the purchase stays unacknowledged.
        purchases.purchaseItem(premium)
        // A refused receipt ends in Completed(false) instead of a failure.
        status.awaitUntil { values().contains(PurchaseStatus.Completed(false)) }
        assertEquals(false, billing.getPurchases().blockingGet().single().isAcknowledged)

        // After signing in, synchronizing sends the still-open receipt again, and the server now
        // records it.
        b.signIn()
        purchases.synchronizePurchases().blockingAwait()
        assertEquals(listOf("b-premium"), bought())

        purchases.purchaseItem(PurchaseRequest.Consumable("p-single", "single_video", "once", "clip-1"))
        // Counting matters: Completed(true) occurs here for the first time, since the earlier
        // purchase ended in Completed(false).
        status.awaitUntil { values().count { it == PurchaseStatus.Completed(true) } == 1 }
        // Only the premium sku remains in the store, so the accepted consumable "single_video" was
        // consumed and removed.
        assertEquals(listOf("premium_monthly"), billing.getPurchases().blockingGet().map { it.sku })
    }
}
