/*
 * Connects the billing layer to the subscription backend. Purchases started through purchaseItem
 * report progress on billing.purchaseStatus, and the init block splits that stream into
 * PurchaseStatus events, analytics, storage of consumable purchases and receipt submission.
 * synchronizePurchases sends receipts again for purchases billing still reports and for
 * consumables kept in ConsumablePurchasesStorage, matching each one to a bundle by sku. After the
 * backend accepts a receipt, submitReceiptRequest consumes or acknowledges the purchase and
 * notifies lockIconEnabledService. Errors on both paths are logged and swallowed, so neither flow
 * terminates with an error.
 */
package co.cytero.videoapp.services.purchase

import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.analytics.PurchaseAnalytics
import co.cytero.core.api.model.request.GatewayData
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.billing.Billing
import co.cytero.core.billing.BillingPurchasesStatus
import co.cytero.core.billing.PurchaseData
import co.cytero.core.data.entity.VideoId
import co.cytero.core.data.video.LockIconEnabledService
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.extenstions.rx2.Singles
import co.cytero.extenstions.rx2.subscribeNoErrors
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import tv.powr.logger.Log

class PurchaseServiceImpl(
    private val subscriptionRepository: ISubscriptionRepository,
    private val billing: Billing,
    private val consumablePurchasesStorage: ConsumablePurchasesStorage,
    private val disposables: GlobalDisposable,
    private val lockIconEnabledService: LockIconEnabledService,
    analytics: PurchaseAnalytics,
) : PurchaseService {

    /**
     * Pairs a billing purchase with the bundle id and plan type the backend expects; only
     * Consumable adds a video id to its receipt.
     */
    private sealed class SyncPurchaseRequest {

        abstract val data: PurchaseData
        abstract val bundleId: String
        abstract val planType: String

        abstract fun toReceiptRequest(): ReceiptRequest

        data class Consumable(
            override val data: PurchaseData,
            override val bundleId: String,
            override val planType: String,
            val videoId: VideoId,
        ) : SyncPurchaseRequest() {
            override fun toReceiptRequest() = ReceiptRequest(bundleId, planType, GatewayData.from(data), videoId.id)
        }

        data class NonConsumable(
            override val data: PurchaseData,
            override val bundleId: String,
            override val planType: String,
        ) : SyncPurchaseRequest() {
            override fun toReceiptRequest() = ReceiptRequest(bundleId, planType, GatewayData.from(data))
        }
    }

    /**
     * Being a PublishSubject, it gives subscribers only the statuses emitted after they subscribe;
     * nothing is replayed.
     */
    override val status: PublishSubject<PurchaseStatus> = PublishSubject.create()

    /**
     * Receipts are submitted in parallel through merge, and each one's error is turned into
     * completion so one rejected receipt does not cancel the rest. Failures while building the
     * list are logged and completed too, so lockIconEnabledService.update() runs after every call.
     */
    override fun synchronizePurchases(): Completable =
        buildReceiptsToSynchronize()
            .flatMapCompletable { receipts ->
                when {
                    // An empty list completes at once and goes straight to the lock icon update.
                    receipts.isEmpty() -> Completable.complete()
                    else -> receipts
                        .map { submitReceiptRequest(it).map {}.onErrorReturn {}.ignoreElement() }
                        .let { Completable.merge(it) }
                }
            }
            .doOnError { Log.e(it, "message" to "Purchases synchronization failed") }
            .onErrorComplete()
            .andThen(lockIconEnabledService.update())

    override fun purchaseItem(request: PurchaseRequest) {
        billing.purchase(request)
    }

    init {
        // Each status type has its own subscription to purchaseStatus, and all of them are held by
        // the shared GlobalDisposable rather than by this object.
        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Initiated::class.java)
            .doOnNext { status.onNext(PurchaseStatus.Initiated) }
            .subscribeNoErrors(analytics.initiatedAnalyticsHandler())

        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Success.Purchased::class.java)
            .subscribeNoErrors(analytics.purchasedAnalyticsHandler())

        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Failed::class.java)
            .subscribeNoErrors { status.onNext(PurchaseStatus.Failed) }

        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Cancelled::class.java)
            .subscribeNoErrors { status.onNext(PurchaseStatus.Cancelled) }

        // Stores consumable purchase data with its video id under the purchase token, so a later
        // synchronizePurchases can rebuild and resend that receipt.
        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Success::class.java)
            .subscribeNoErrors {
                when (val request = it.request) {
                    is PurchaseRequest.Consumable -> consumablePurchasesStorage.store(it.data.token, VideoId(request.videoId), it.data)
                    else -> {}
                }
            }

        // Because of switchMap, a newer Success drops the submission still pending for an older
        // one, so only the latest purchase emits Completed. That event carries true when the
        // backend accepted the receipt and false on error.
        disposables += billing.purchaseStatus.ofType(BillingPurchasesStatus.Success::class.java)
            .switchMap {
                when (val request = it.request) {
                    is PurchaseRequest.Consumable -> SyncPurchaseRequest.Consumable(it.data, it.bundleId, it.paymentFrequency, VideoId(request.videoId))
                    is PurchaseRequest.NonConsumable -> SyncPurchaseRequest.NonConsumable(it.data, it.bundleId, it.paymentFrequency)
                }.let { request ->
                    submitReceiptRequest(request)
                        .map { true }
                        .onErrorReturn { false }
                        .toObservable()
                }
            }
            .subscribeNoErrors { status.onNext(PurchaseStatus.Completed(it)) }
    }

    /**
     * Returns every stored purchase, whatever its token, in the order of the map's values.
     */
    private fun restoreConsumablePurchases(): List<PurchaseData> =
        consumablePurchasesStorage.purchasesDataByToken
            .values
            .toList()

    // Consumable purchases are only synchronized when the video they were bought for is known.
    private fun buildReceiptsToSynchronize(): Single<List<SyncPurchaseRequest>> =
        Singles.zip(
            billing.getPurchases(),
            subscriptionRepository.getBundles(),
        ) { purchases, bundles ->
            val bundlesPerId = bundles.associateBy { it.productId }
            // Duplicates are not removed, so a token present in both lists yields two receipts.
            val purchasesToConsume = purchases + restoreConsumablePurchases()
            val videoIdsByToken = consumablePurchasesStorage.videoIdsByToken

            purchasesToConsume.mapNotNull {
                // Purchases whose sku matches no bundle productId are dropped. For a "PRODUCT"
                // bundle, a purchase whose token has no stored video id is also dropped; any other
                // bundle type becomes a NonConsumable request.
                bundlesPerId[it.sku]?.let { bundle ->
                    when (bundle.type) {
                        "PRODUCT" -> videoIdsByToken[it.token]?.let { videoId ->
                            SyncPurchaseRequest.Consumable(it, bundle.id, bundle.paymentFrequency, videoId)
                        }
                        else -> SyncPurchaseRequest.NonConsumable(it, bundle.id, bundle.paymentFrequency)
                    }
                }
            }
        }

    /**
     * doOnError only logs, and the error still reaches the caller; both callers in this class turn
     * it into a value or a completion.
     */
    private fun submitReceiptRequest(request: SyncPurchaseRequest): Single<SubscribeResponse> =
        subscriptionRepository.subscribe(request.toReceiptRequest())
            .doOnSuccess {
                // Purchases that are already acknowledged are left untouched. Otherwise a
                // consumable is consumed and any other purchase is acknowledged, and this happens
                // only after the backend has accepted the receipt.
                if (request.data.isAcknowledged.not()) when (request) {
                    is SyncPurchaseRequest.Consumable -> billing.consumePurchase(request.data.token)

                    is SyncPurchaseRequest.NonConsumable -> billing.acknowledgePurchase(request.data.token)
                }
            }
            .doOnSuccess { lockIconEnabledService.notifyBundlePurchased() }
            .doOnSuccess { Log.d("message" to "Purchase has been synchronized: ${request.bundleId}") }
            .doOnError { Log.e(it, "message" to "Purchase synchronization failed: ${request.bundleId}") }
}
