package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration

/** The remote settings as the app reads them, for the TV app when [isTV]. */
class Settings(remoteSettings: RemoteSettings, val isTV: Boolean) {

    /** The live chat's keys, or null when the chat is not set up. */
    val pubnub: RemotePubNubConfiguration? = remoteSettings.pubnub
}
