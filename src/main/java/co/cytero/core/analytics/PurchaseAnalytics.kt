/*
 * Returns handler lambdas that the billing flow can call with its status values; each lambda sends
 * one tracker event tagged with the product id.
 */
package co.cytero.core.analytics

import co.cytero.core.analytics.core.tracker.Tracker
import co.cytero.core.billing.BillingPurchasesStatus

/** The store's purchase flow: started, and bought. */
interface PurchaseAnalytics {
    fun initiatedAnalyticsHandler(): (BillingPurchasesStatus.Initiated) -> Unit
    fun purchasedAnalyticsHandler(): (BillingPurchasesStatus.Success.Purchased) -> Unit

    class Impl(private val tracker: Tracker) : PurchaseAnalytics {
        /**
         * The Initiated status gives the product id directly.
         */
        override fun initiatedAnalyticsHandler(): (BillingPurchasesStatus.Initiated) -> Unit = {
            tracker.track("purchase_initiated", mapOf("productId" to it.productId))
        }

        /**
         * The Purchased status gives the product id through its data's sku, and also the bundle
         * id.
         */
        override fun purchasedAnalyticsHandler(): (BillingPurchasesStatus.Success.Purchased) -> Unit = {
            tracker.track("purchase_completed", mapOf("productId" to it.data.sku, "bundleId" to it.bundleId))
        }
    }
}
