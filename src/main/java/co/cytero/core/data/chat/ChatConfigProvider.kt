package co.cytero.core.data.chat

import co.cytero.core.CoreApplication
import co.cytero.core.data.platform.DeviceIdProvider
import co.cytero.videoapp.remote.config.Settings
import com.pubnub.api.PNConfiguration

/** Whether the live chat is set up in the remote settings, and the PubNub client settings for it. */
interface ChatConfigProvider {

    fun isChatEnabled(): Boolean

    /** The PubNub settings (keys, this device as the client, the origin), or null when the chat is off. */
    fun createConfiguration(): PNConfiguration?

    class Impl(
        /** The remote settings as last fetched. */
        private val remoteSettings: () -> Settings,
        private val deviceIdProvider: DeviceIdProvider
    ) : ChatConfigProvider {

        override fun isChatEnabled(): Boolean {
            val pubnub = remoteSettings().pubnub ?: return false
            return pubnub.enabled && pubnub.publishKey.isNotBlank() && pubnub.subscribeKey.isNotBlank()
        }

        override fun createConfiguration(): PNConfiguration? {
            if (!isChatEnabled()) return null
            val pubnub = remoteSettings().pubnub ?: return null
            return PNConfiguration().apply {
                publishKey = pubnub.publishKey
                subscribeKey = pubnub.subscribeKey
                uuid = deviceIdProvider.deviceId
                setPubNubOrigin(CoreApplication.config.pubNubOrigin)
            }
        }
    }
}

/**
 * Points the client at the origin setting (CoreConfig.pubNubOrigin): a host[:port], over TLS
 * unless the setting starts with "http://".
 */
fun PNConfiguration.setPubNubOrigin(setting: String) {
    origin = setting.removePrefix("https://").removePrefix("http://").removeSuffix("/")
    isSecure = !setting.startsWith("http://")
}
