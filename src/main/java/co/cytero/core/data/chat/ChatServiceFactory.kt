package co.cytero.core.data.chat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.NetworkConnectionSource
import com.pubnub.api.PubNub

interface ChatServiceFactory {

    /** A service for [channel] on a PubNub client of its own, or null when the chat is off. */
    fun create(channel: String): ChatService?

    class Impl(
        private val networkConnectionSource: NetworkConnectionSource,
        private val schedulers: SchedulersSet,
        private val chatConfigProvider: ChatConfigProvider
    ) : ChatServiceFactory {

        override fun create(channel: String): ChatService? {
            val configuration = chatConfigProvider.createConfiguration() ?: return null
            return ChatService.Impl(PubNub(configuration), channel, networkConnectionSource, schedulers)
        }
    }
}
