package co.cytero.core.data.playback

import co.cytero.core.data.chat.ChatService
import co.cytero.core.data.chat.ChatServiceFactory
import co.cytero.core.data.chat.PrivateChatEnabledProvider
import co.cytero.core.data.chat.SecretChatKey
import co.cytero.core.data.entity.PlayingVideoEntity
import co.cytero.core.data.platform.UuidGenerator
import co.cytero.extenstions.rx2.GlobalDisposable
import co.cytero.videoapp.util.AppSettings
import io.reactivex.Observable

/** The chats of the live event that is playing. */
interface ChatsController {

    /**
     * At each change of the playing video: the event's public chat, and its private chat when it
     * was opened with a secret key and private chats are on; empty for other videos or when the
     * chat is off. The services of the previous event are disconnected.
     */
    val chats: Observable<List<Chat>>

    sealed class Chat {
        abstract val service: ChatService

        class Public(override val service: ChatService) : Chat()

        class Private(val key: SecretChatKey, override val service: ChatService) : Chat()
    }

    class Impl(
        private val chatServiceFactory: ChatServiceFactory,
        private val uuidGenerator: UuidGenerator,
        private val privateChatEnabledProvider: PrivateChatEnabledProvider,
        playbackQueueController: PlaybackQueueController,
        disposable: GlobalDisposable
    ) : ChatsController {

        private var current: List<Chat> = emptyList()

        override val chats: Observable<List<Chat>> = playbackQueueController.currentVideo
            .map { listOfNotNull(it.toNullable() as? PlayingVideoEntity.LiveEvent) }
            .distinctUntilChanged()
            .map { events -> events.firstOrNull()?.let(::createChats).orEmpty() }
            .doOnNext { chats ->
                current.forEach { it.service.disconnect() }
                current = chats
            }
            .replay(1)
            .autoConnect(1) { disposable += it }

        private fun createChats(event: PlayingVideoEntity.LiveEvent): List<Chat> {
            // Shared with the legacy chat panel: one channel per microsite and event.
            val channel = "powr." + AppSettings.getMicrosite() + "." + event.video.id.id
            val public = chatServiceFactory.create(channel)?.let { Chat.Public(it) } ?: return emptyList()
            val key = event.secretChatKey?.takeIf { privateChatEnabledProvider.isEnabled() }
                ?: return listOf(public)
            val private = chatServiceFactory.create(channel + "." + key.value)?.let { Chat.Private(key, it) }
            return listOfNotNull(public, private)
        }
    }
}
