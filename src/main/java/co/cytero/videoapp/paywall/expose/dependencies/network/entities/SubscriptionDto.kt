package co.cytero.videoapp.paywall.expose.dependencies.network.entities

/** A bundle or product on sale, as the paywall screens show it. */
data class SubscriptionDto(
    val id: String,
    val productId: String,
    val title: String,
    val description: String,
    val price: String,
    val annualPrice: String,
    val trialDuration: Int,
    val trialDurationUnit: String,
    val planType: String,
    val paymentFrequency: String
)
