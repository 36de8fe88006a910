package co.cytero.common.data.subscription

import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.data.MicrositeProvider
import io.reactivex.Single

interface ISubscriptionRepository {

    /** All bundles and products on sale. */
    fun getBundles(): Single<List<Subscription>>

    /** The bundles the user has bought (none when signed out). */
    fun getPurchasedSubscriptions(): Single<List<Subscription>>

    /** The bundles on sale, for [videoUid] when given, that the user has not bought. */
    fun getNonPurchasedSubscriptions(videoUid: String?): Single<List<Subscription>>

    /** Sends a store receipt; the backend grants the bundle when it accepts it. */
    fun subscribe(request: ReceiptRequest): Single<SubscribeResponse>

    class Impl(private val api: SubscriptionApi, private val micrositeProvider: MicrositeProvider) : ISubscriptionRepository {

        override fun getBundles(): Single<List<Subscription>> = api.getBundles(micrositeProvider.microsite, null)

        override fun getPurchasedSubscriptions(): Single<List<Subscription>> =
            api.getSubscriptions(micrositeProvider.microsite).onErrorReturnItem(emptyList())

        override fun getNonPurchasedSubscriptions(videoUid: String?): Single<List<Subscription>> =
            api.getBundles(micrositeProvider.microsite, videoUid).zipWith(getPurchasedSubscriptions(),
                io.reactivex.functions.BiFunction { all: List<Subscription>, bought: List<Subscription> ->
                    val boughtIds = bought.map { it.id }.toSet()
                    all.filter { it.id !in boughtIds }
                })

        override fun subscribe(request: ReceiptRequest): Single<SubscribeResponse> =
            api.subscribe(micrositeProvider.microsite, request)
    }
}
