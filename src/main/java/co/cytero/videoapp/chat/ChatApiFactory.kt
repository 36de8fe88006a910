/*
 * Builds a ChatApi only when the remote PubNub settings are enabled and hold non-blank publish and
 * subscribe keys, and identifies the client by the session device id. Otherwise create returns
 * null. createChannel derives a channel name from the microsite setting and the video uid.
 */
package co.cytero.videoapp.chat

import co.cytero.core.CoreApplication
import co.cytero.core.api.model.VideoItem
import co.cytero.core.data.chat.setPubNubOrigin
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.remote.config.Settings
import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration
import co.cytero.videoapp.util.AppSettings
import com.google.android.gms.common.util.Strings
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import kotlin.jvm.JvmStatic

class ChatApiFactory(private val config: Settings, private val session: Session) {

    private fun createPubNub(): PubNub? {
        // Missing or disabled settings return null before the keys are checked.
        val pubNubConfig = config.pubnub?.takeIf(RemotePubNubConfiguration::enabled) ?: return null

        if (!Strings.isEmptyOrWhitespace(pubNubConfig.publishKey) &&
            !Strings.isEmptyOrWhitespace(pubNubConfig.subscribeKey)) {
            val pnc= PNConfiguration().apply {
                setPublishKey(pubNubConfig.publishKey)
                setSubscribeKey(pubNubConfig.subscribeKey)
                setUuid(session.deviceId)
                setPubNubOrigin(CoreApplication.config.pubNubOrigin)
            }
            return PubNub(pnc)
        }

        return null
    }

    fun create(): ChatApi? {
        return createPubNub()?.let(::ChatApi)
    }

    companion object {
        @JvmStatic
        fun createChannel(videoItem: VideoItem): String {
            // For example, microsite "news" and uid "42" give "powr.news.42".
            return "powr." + AppSettings.getMicrosite() + "." + videoItem.uid
        }
    }
}
