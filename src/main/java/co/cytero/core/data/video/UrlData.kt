package co.cytero.core.data.video

import java.io.Serializable

data class UrlData(
    /**
     * The url to be loaded.
     */
    val url: Url,
    /**
     * Access to the video.
     */
    val paidAccess: Boolean,

    /**
     * Drm config.
     */
    val drmConfig: DrmConfig? = null
) {

    /**
     * Drm = Digital Rights Management
     */
    data class DrmConfig(
        val drmType: String,
        val licenseUrl: String,
        val authToken: String
    ) : Serializable

    /**
     * urlType may be null. It passes through unchanged when placeholders in value are replaced.
     */
    data class Url(val value: String, val urlType: String?) : Serializable
}
