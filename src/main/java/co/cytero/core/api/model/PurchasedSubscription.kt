/*
 * Holds one purchased subscription's details as immutable values: id, purchaseId,
 * purchaseAvailableTo, price and annualPrice may be null, and every other field is required.
 */
package co.cytero.core.api.model

import java.util.Date

data class PurchasedSubscription(
        val id: String?,
        val purchaseId: String?,
        val title: String,
        val description: String,
        val isRecurring: Boolean,
        val purchaseStatus: String,
        val purchaseAvailableTo:  Date?,
        val channels: List<String>,
        val planType: String,
        val price: String?,
        val annualPrice: String?
)
