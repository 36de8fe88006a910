/*
 * Retrofit interface that posts one analytics event to the backend, with the microsite as the
 * first path segment.
 */
package co.cytero.core.data.network.api

import co.cytero.core.data.network.entity.request.AnalyticsEventRequest
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's own analytics: one call per event. */
interface AnalyticsApi {

    /**
     * The Completable completes on a successful response; no body is read.
     */
    @POST("{microsite}/analytics/events")
    fun sendEvent(@Path("microsite") microsite: String, @Body body: AnalyticsEventRequest): Completable
}
