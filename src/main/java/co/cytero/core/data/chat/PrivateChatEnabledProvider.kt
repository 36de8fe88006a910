package co.cytero.core.data.chat

import co.cytero.videoapp.remote.config.IRemoteConfig

interface PrivateChatEnabledProvider {

    /** Private chats (opened with a SecretChatKey) run wherever the chat itself is switched on. */
    fun isEnabled(): Boolean

    class Impl(private val remoteConfig: IRemoteConfig) : PrivateChatEnabledProvider {
        override fun isEnabled(): Boolean = remoteConfig.getData().pubnub?.enabled == true
    }
}
