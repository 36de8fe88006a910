package co.cytero.core.billing

/** A store purchase: the product's [sku] and the store's [token] for it. */
data class PurchaseData(
    val sku: String,
    val token: String,
    val isAcknowledged: Boolean
)
