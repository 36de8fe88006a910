/*
 * Retrofit calls that fetch a play URL, either for a video or for an EPG channel, each under the
 * microsite's path.
 */
package co.cytero.core.data.network.api

import co.cytero.core.api.model.response.VideoUrlResponse
import co.cytero.core.data.network.entity.response.EpgUrlResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/** The backend's play-URL calls: a video's stream, or an EPG channel's. */
interface PlayUrlApi {

    /**
     * For example, microsite "m" and uid "v1" give GET m/videos/v1/url relative to the base URL.
     */
    @GET("{microsite}/videos/{uid}/url")
    fun getVideoUrl(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<VideoUrlResponse>

    /**
     * The Kotlin parameter is channelId, but it fills the {id} path segment.
     */
    @GET("{microsite}/epg/channels/{id}/url")
    fun getEpgUrl(@Path("microsite") microsite: String, @Path("id") channelId: String): Single<EpgUrlResponse>
}
