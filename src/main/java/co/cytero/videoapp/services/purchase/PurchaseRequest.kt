package co.cytero.videoapp.services.purchase

import co.cytero.core.api.model.Subscription

/** A bundle to buy: a one-off product for one video, or a subscription. */
sealed class PurchaseRequest {
    abstract val bundleId: String
    abstract val productId: String
    abstract val paymentFrequency: String

    data class Consumable(
        override val bundleId: String,
        override val productId: String,
        override val paymentFrequency: String,
        val videoId: String
    ) : PurchaseRequest()

    data class NonConsumable(
        override val bundleId: String,
        override val productId: String,
        override val paymentFrequency: String
    ) : PurchaseRequest()

    companion object {
        /** The request for [bundle]; a "PRODUCT" is bought for [videoId]. */
        @JvmStatic
        fun of(bundle: Subscription, videoId: String?): PurchaseRequest =
            if (bundle.type == "PRODUCT" && videoId != null) Consumable(bundle.id, bundle.productId, bundle.paymentFrequency, videoId)
            else NonConsumable(bundle.id, bundle.productId, bundle.paymentFrequency)
    }
}
