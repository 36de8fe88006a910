/*
 * Retrofit endpoints for bundles and subscriptions. Each path starts with a microsite segment,
 * which ISubscriptionRepository.Impl fills from MicrositeProvider on every call.
 */
package co.cytero.common.data.subscription

import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.SubscribeResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's bundles and the signed-in user's subscriptions. */
interface SubscriptionApi {

    /**
     * Retrofit leaves out a null query parameter, so ISubscriptionRepository.getBundles, which
     * passes null, asks for every bundle.
     */
    @GET("{microsite}/bundles")
    fun getBundles(@Path("microsite") microsite: String, @Query("videoUid") videoUid: String?): Single<List<Subscription>>

    @GET("{microsite}/subscriptions")
    fun getSubscriptions(@Path("microsite") microsite: String): Single<List<Subscription>>

    /**
     * Same path as getSubscriptions but sent as POST, with the receipt as the request body.
     */
    @POST("{microsite}/subscriptions")
    fun subscribe(@Path("microsite") microsite: String, @Body request: ReceiptRequest): Single<SubscribeResponse>
}
