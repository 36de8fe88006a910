/*
 * Impl wraps the store client: purchase pushes Initiated and then Failed or Purchased onto one
 * shared subject, while the other calls pass straight to the client. Store purchases are turned
 * into PurchaseData holding sku, token and acknowledged flag.
 */
package co.cytero.core.billing

import co.cytero.videoapp.services.purchase.PurchaseRequest
import com.android.billingclient.api.BillingClient
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

/** The store: buys products and tells what the user owns. */
interface Billing {
    val purchaseStatus: Observable<BillingPurchasesStatus>
    fun purchase(request: PurchaseRequest)
    fun getPurchases(): Single<List<PurchaseData>>
    fun consumePurchase(token: String)
    fun acknowledgePurchase(token: String)

    class Impl(private val client: BillingClient) : Billing {
        // A PublishSubject replays nothing, so a status emitted before someone subscribes is lost
        // to them.
        override val purchaseStatus = PublishSubject.create<BillingPurchasesStatus>()

        override fun purchase(request: PurchaseRequest) {
            purchaseStatus.onNext(BillingPurchasesStatus.Initiated(request.productId))
            // Called inline, so both statuses are emitted before purchase returns; a null result
            // becomes Failed.
            val purchase = client.launchPurchaseFlow(request.productId)
            purchaseStatus.onNext(
                if (purchase == null) BillingPurchasesStatus.Failed
                else BillingPurchasesStatus.Success.Purchased(request, purchase.toData())
            )
        }

        override fun getPurchases(): Single<List<PurchaseData>> =
            Single.fromCallable { client.queryPurchases().map { it.toData() } }

        override fun consumePurchase(token: String) = client.consume(token)

        override fun acknowledgePurchase(token: String) = client.acknowledge(token)

        private fun BillingClient.Purchase.toData() = PurchaseData(sku, token, isAcknowledged)
    }
}
