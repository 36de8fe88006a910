/*
 * Converts an API Subscription into the paywall's SubscriptionDto field by field, computing no new
 * values.
 */
package co.cytero.di.dependencies.paywall.services.mappers

import co.cytero.common.patterns.Mapper
import co.cytero.core.api.model.Subscription
import co.cytero.videoapp.paywall.expose.dependencies.network.entities.SubscriptionDto

internal class SubscriptionMapper : Mapper<Subscription, SubscriptionDto> {

    /**
     * The five nullable text fields fall back to an empty string, so the DTO never carries null
     * for them. The other five fields are copied unchanged.
     */
    override fun map(from: Subscription) =
        SubscriptionDto(
            id = from.id,
            productId = from.productId,
            title = from.title,
            description = from.description ?: "",
            price = from.price ?: "",
            annualPrice = from.annualPrice ?: "",
            trialDuration = from.trialDuration,
            trialDurationUnit = from.trialDurationUnit ?: "",
            planType = from.planType,
            paymentFrequency = from.paymentFrequency ?: ""
        )
}
