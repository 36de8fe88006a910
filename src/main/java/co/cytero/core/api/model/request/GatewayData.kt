package co.cytero.core.api.model.request

/** The store purchase a receipt is for, for the backend to verify. */
data class GatewayData(
    val productId: String,
    val purchaseToken: String
)
