package co.cytero.videoapp.remote.config

import co.cytero.videoapp.remote.config.model.RemotePubNubConfiguration

/** The JSON document stored in the remote config under the microsite's key. */
class RemoteSettings(val pubnub: RemotePubNubConfiguration? = null)
