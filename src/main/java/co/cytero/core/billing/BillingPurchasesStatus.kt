/*
 * A flow reports Initiated first, then Failed, Cancelled or Success; a Success gives the bundle
 * and payment frequency of the request that started it.
 */
package co.cytero.core.billing

import co.cytero.videoapp.services.purchase.PurchaseRequest

/** What became of a purchase flow. */
sealed class BillingPurchasesStatus {
    data class Initiated(val productId: String) : BillingPurchasesStatus()
    object Failed : BillingPurchasesStatus()
    object Cancelled : BillingPurchasesStatus()

    sealed class Success : BillingPurchasesStatus() {
        abstract val request: PurchaseRequest
        abstract val data: PurchaseData
        val bundleId: String get() = request.bundleId
        val paymentFrequency: String get() = request.paymentFrequency

        /**
         * The only Success kind, pairing the request with the store's purchase data.
         */
        data class Purchased(override val request: PurchaseRequest, override val data: PurchaseData) : Success()
    }
}
