package co.cytero.videoapp.ui.fragment.subscriptions

import co.cytero.core.api.model.Subscription
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import java.io.Serializable

/** A row of the subscriptions list: what it shows of a bundle or product. */
interface Item {
    val subscription: Subscription
}

/** A bundle or product on sale, whether the user has bought it, and the content it is offered for. */
data class SubscriptionItem(
    override val subscription: Subscription,
    val isPurchased: Boolean,
    val metadata: ContentMetadata?
) : Item, Serializable
