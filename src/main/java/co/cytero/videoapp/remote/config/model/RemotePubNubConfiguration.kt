package co.cytero.videoapp.remote.config.model

/** The live chat's PubNub keys; the chat runs only when [enabled] and both keys are set. */
data class RemotePubNubConfiguration(
    val enabled: Boolean = false,
    val publishKey: String = "",
    val subscribeKey: String = ""
)
