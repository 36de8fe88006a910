package co.cytero.di.dependencies

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.chat.ChatConfigProvider
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource

/** What the live chat of the playback screen takes from the app's graph. */
interface LiveChatDependencies {

    fun provideSchedulersSet(): SchedulersSet

    fun provideTimeDateFormatter(): TimeDateFormatter

    fun provideStringResources(): StringResources

    fun provideChatMessagesEnabledProvider(): ChatMessagesEnabledProvider

    fun provideUserNameSource(): UserNameSource

    fun provideUserIdSource(): UserIdSource

    fun provideChatConfigProvider(): ChatConfigProvider

    /** The chats of the playing live event (ChatModule's provideChatsController). */
    fun provideChatsController(): ChatsController
}
