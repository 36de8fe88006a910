package co.cytero.core.data.network.entity.response

/** The play URL of an EPG channel, or the bundles that unlock it. */
data class EpgUrlResponse(
    val success: Boolean?,
    val url: String?,
    val bundleIds: List<String>?
)
