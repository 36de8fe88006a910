package co.cytero.videoapp.services.purchase

import io.reactivex.Completable
import io.reactivex.Observable

interface PurchaseService {

    /** What becomes of each purchase started by [purchaseItem]. */
    val status: Observable<PurchaseStatus>

    fun purchaseItem(request: PurchaseRequest)

    /** Sends the store's purchases to the backend as receipts of the current user. */
    fun synchronizePurchases(): Completable
}
