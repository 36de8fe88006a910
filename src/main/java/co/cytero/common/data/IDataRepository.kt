/*
 * Declares the data operations the screens call, each returned as an RxJava stream. Single is used
 * for one-shot lookups of movies, series, channels, the consumer and client info, and for account
 * changes such as email, password and user details. Observable is used where more than one value
 * can arrive, as with GIF creation, moments and channel rows. Account edits take plain values
 * rather than the request bodies of this package. The two channel-row methods belong together: a
 * row is watched through onChannelItemsLoaded, and loadMoreChannelItemsIfNeeded returns nothing,
 * so any further items can only show up through that watched stream.
 */
package co.cytero.common.data

import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Calendar

/** The catalogue, the account and the channel rows, from the backend through the cache. */
interface IDataRepository {
    fun getMovie(uid: String): Single<VideoItem>
    fun getMovieExtras(movieUid: String): Single<List<VideoItem>>
    fun getSeries(uid: String): Single<VideoItem>
    fun getChannels(): Single<List<Channel>>
    fun getDirectoryChannels(directoryId: String): Single<List<Channel>>
    fun getVideoByGuid(uid: String): Single<VideoItem>
    fun receiveStartInfo(): Single<Boolean>
    /**
     * Observable rather than Single, so the caller must be ready for more than one GifResponse.
     */
    fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse>
    fun resetPassword(email: String): Single<ResetPasswordResponse>
    fun changeEmail(email: String, password: String): Single<ChangeEmailResponse>
    fun changePassword(currentPassword: String, newPassword: String): Single<ChangePasswordResponse>
    /**
     * dateOfBirth may be null; the matching field of ChangeUserDetailsBody is nullable too.
     */
    fun changeUserDetails(firstName: String, lastName: String, gender: Gender, dateOfBirth: Calendar?): Single<ChangeUserDetailsResponse>
    fun getVideo(videoUid: String): Single<VideoItem>
    fun getPlaylistVideos(id: String): Single<List<VideoItem>>
    /**
     * Returns nested arrays: an outer array whose entries are themselves arrays of VideoItem.
     */
    fun getSeriesEpisodes(seriesUid: String): Single<Array<Array<VideoItem>>>
    fun getSeriesExtras(seriesUid: String): Single<List<VideoItem>>
    fun loadEpg(assetId: String): Single<GetEpgResponse>
    /** The row's items, again at each change; loads the first page when none is cached. */
    fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>>
    fun loadLiveEvents(channelId: String, currentSize: Int): Single<VideoItems>
    /** Loads the row's next page unless a load runs or all is loaded. */
    fun loadMoreChannelItemsIfNeeded(channel: Channel)
    /**
     * userId may be null, so a moment can be added without a user id.
     */
    fun addMoment(videoUid: String, userId: String?, timeMarker: Long, tagText: String): Single<IdResponse>
    fun getMoments(videoUid: String): Observable<List<Moment>>
    fun getConsumer(): Single<Consumer>
    fun getCategoryContent(categoryId: String): Single<CategoryContent>
    fun getClientInfo(): Single<ClientInfo>
    fun getChannelDetails(channelId: String): Single<Channel>
}
