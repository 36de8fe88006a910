package co.cytero.core.api.model

import java.io.Serializable

/**
 * A bundle or product on sale. type "PRODUCT" is a one-time (consumable) purchase; productId is
 * the store's sku.
 */
data class Subscription(
    val id: String = "",
    val productId: String = "",
    val type: String? = null,
    val title: String = "",
    val description: String? = null,
    val price: String? = null,
    val annualPrice: String? = null,
    val trialDuration: Int = 0,
    val trialDurationUnit: String? = null,
    val planType: String = "",
    val paymentFrequency: String = ""
) : Serializable
