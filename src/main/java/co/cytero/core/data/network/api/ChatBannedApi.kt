package co.cytero.core.data.network.api

import co.cytero.core.data.network.entity.response.ChatBannedResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/** Asks the backend whether a user is banned from the chats. */
interface ChatBannedApi {

    @GET("{microsite}/chat/banned/{userId}")
    fun getBanned(@Path("microsite") microsite: String, @Path("userId") userId: String): Single<ChatBannedResponse>
}
