package co.cytero.core.api.model.request

import co.cytero.core.billing.PurchaseData

/** The store purchase a receipt is for, for the backend to verify. */
data class GatewayData(
    val productId: String,
    val purchaseToken: String
) {
    companion object {
        @JvmStatic
        fun from(data: PurchaseData) = GatewayData(data.sku, data.token)
    }
}
