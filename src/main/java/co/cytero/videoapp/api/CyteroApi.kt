/*
 * Retrofit builds an implementation of this interface. Each method becomes one HTTP request,
 * returned as an RxJava Single or Completable that runs the call when subscribed. A Single emits
 * the parsed body, and a failed request or a non-2xx response arrives as onError. Each @Path value
 * fills the {name} segment of the same name, and each @Query value is appended as a query
 * parameter. The category, moments, GIF, account and clientInfo calls have no microsite segment.
 */
package co.cytero.videoapp.api

import co.cytero.common.data.AddMomentBody
import co.cytero.common.data.ChangeEmailBody
import co.cytero.common.data.ChangeEmailResponse
import co.cytero.common.data.ChangePasswordBody
import co.cytero.common.data.ChangePasswordResponse
import co.cytero.common.data.ChangeUserDetailsBody
import co.cytero.common.data.ChangeUserDetailsResponse
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.MovieData
import co.cytero.core.api.model.SeriesData
import co.cytero.core.api.model.SeriesVideoItems
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.response.DirectoryResponse
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's catalogue and account calls. Paths are relative to the base URL (a setting);
 * most begin with the microsite. Paged calls take the page (from 0) and its size.
 */
interface CyteroApi {

    /**
     * The movie and series calls take the item's uid as the last path segment. Extras come back as
     * a flat list, unlike the per-season episodes.
     */
    @GET("{microsite}/movies/{uid}")
    fun getMovie(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<MovieData>

    @GET("{microsite}/movies/{uid}/extras")
    fun getMovieExtras(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<List<VideoItem>>

    @GET("{microsite}/series/{uid}")
    fun getSeries(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<SeriesData>

    /** The episodes, one array per season. */
    @GET("{microsite}/series/{uid}/episodes")
    fun getEpisodes(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<List<List<VideoItem?>?>>

    @GET("{microsite}/series/{uid}/extras")
    fun getSeriesExtras(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<List<VideoItem>>

    @GET("{microsite}/videos/{uid}")
    fun getVideo(@Path("microsite") microsite: String, @Path("uid") uid: String): Single<VideoItem>

    /**
     * Looks a video up by its guid under videos/guid/, as an alternative to the uid lookup above
     * it.
     */
    @GET("{microsite}/videos/guid/{guid}")
    fun getVideoByGuid(@Path("microsite") microsite: String, @Path("guid") guid: String): Single<VideoItem>

    @GET("{microsite}/playlists/{id}/videos")
    fun getPlaylistVideos(@Path("microsite") microsite: String, @Path("id") id: String): Single<List<VideoItem>>

    @GET("{microsite}/channels")
    fun getChannels(@Path("microsite") microsite: String): Single<List<Channel>>

    /**
     * Returns a DirectoryResponse wrapper rather than a plain list of channels.
     */
    @GET("{microsite}/directories/{id}")
    fun getDirectoryChannels(@Path("microsite") microsite: String, @Path("id") directoryId: String): Single<DirectoryResponse>

    @GET("{microsite}/channels/{id}")
    fun getChannelDetails(@Path("microsite") microsite: String, @Path("id") channelId: String): Single<Channel>

    /** [featured] asks for the page's featured videos as well. */
    @GET("categories/{id}")
    fun getCategoryContent(@Path("id") categoryId: String, @Query("featured") featured: Boolean): Single<CategoryContent>

    /**
     * This call and the three after it page through one channel's items with page and size. Series
     * pages come back as SeriesVideoItems, the others as VideoItems.
     */
    @GET("{microsite}/channels/{id}/videos")
    fun getVideos(
        @Path("microsite") microsite: String, @Path("id") channelId: String,
        @Query("page") page: Int, @Query("size") size: Int
    ): Single<VideoItems>

    @GET("{microsite}/channels/{id}/series")
    fun getChannelsSeries(
        @Path("microsite") microsite: String, @Path("id") channelId: String,
        @Query("page") page: Int, @Query("size") size: Int
    ): Single<SeriesVideoItems>

    @GET("{microsite}/channels/{id}/movies")
    fun getChannelsMovies(
        @Path("microsite") microsite: String, @Path("id") channelId: String,
        @Query("page") page: Int, @Query("size") size: Int
    ): Single<VideoItems>

    @GET("{microsite}/channels/{id}/liveEvents")
    fun getLiveEvents(
        @Path("microsite") microsite: String, @Path("id") channelId: String,
        @Query("page") page: Int, @Query("size") size: Int
    ): Single<VideoItems>

    /** The items a dynamic channel computes, of [dynamicType] ("newest", "popular"), of one video type. */
    @GET("{microsite}/dynamic/{type}")
    fun getDynamicVideoItems(
        @Path("microsite") microsite: String, @Path("type") dynamicType: String?,
        @Query("videoType") dynamicVideoType: String?, @Query("page") page: Int, @Query("size") size: Int
    ): Single<VideoItems>

    @POST("videos/{uid}/moments")
    fun addMoment(@Path("uid") videoUid: String, @Query("userId") userId: String?, @Body body: AddMomentBody): Single<IdResponse>

    /**
     * Moments come back already grouped (Moment.Group), not as a flat list.
     */
    @GET("videos/{uid}/moments")
    fun getMoments(@Path("uid") videoUid: String): Single<List<Moment.Group>>

    @POST("videos/{uid}/gif")
    fun createGif(@Path("uid") videoUid: String, @Body body: GifRequest): Single<GifResponse>

    /**
     * The account calls post a JSON body. Each one has its own response type.
     */
    @POST("account/password/reset")
    fun resetPassword(@Body body: ResetPasswordRequest): Single<ResetPasswordResponse>

    @POST("account/email")
    fun changeEmail(@Body body: ChangeEmailBody): Single<ChangeEmailResponse>

    @POST("account/password")
    fun changePassword(@Body body: ChangePasswordBody): Single<ChangePasswordResponse>

    @POST("account/details")
    fun changeUserDetails(@Body body: ChangeUserDetailsBody): Single<ChangeUserDetailsResponse>

    @GET("{microsite}/consumer")
    fun getConsumer(@Path("microsite") microsite: String): Single<Consumer>

    /**
     * Takes no parameters at all, so it can run before any microsite is known.
     */
    @GET("clientInfo")
    fun getClientInfo(): Single<ClientInfo>

    /**
     * assetId is the EPG asset placed in the path.
     */
    @GET("{microsite}/epg/{id}")
    fun loadEpg(@Path("microsite") microsite: String, @Path("id") assetId: String): Single<GetEpgResponse>

    /** Records a watched EPG channel; [source] is the app that watched it. */
    @POST("{microsite}/epg/history/{channelId}")
    fun saveEpgHistory(
        @Path("microsite") microsite: String, @Path("channelId") channelId: String,
        @Query("source") source: String
    ): Completable

    /**
     * Continue watching takes no page or size, but still returns the VideoItems wrapper.
     */
    @GET("{microsite}/continue")
    fun getContinueWatching(@Path("microsite") microsite: String): Single<VideoItems>
    /**
     * Unlike continue watching, the watch-later list is a plain List of VideoItem.
     */
    @GET("{microsite}/watchlater") fun getWatchLater(@Path("microsite") microsite: String): Single<List<VideoItem>>
    /**
     * Completable carries no body. It completes on a 2xx answer and errors otherwise.
     */
    @POST("{microsite}/watchlater/{uid}") fun addToWatchLater(@Path("microsite") microsite: String, @Path("uid") uid: String): Completable
    /**
     * Same path as adding, but sent with HTTP DELETE. The annotation is written fully qualified
     * because it is not imported.
     */
    @retrofit2.http.DELETE("{microsite}/watchlater/{uid}") fun removeFromWatchLater(@Path("microsite") microsite: String, @Path("uid") uid: String): Completable
}
