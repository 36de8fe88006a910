package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

/**
 * The play url of a video, or why there is none: the bundles, products or rentals that would
 * give access. The DRM fields come together or not at all.
 */
data class VideoUrlResponse(
    @SerializedName("success") val isSuccess: Boolean = false,
    @SerializedName("notCytero") val isNotCytero: Boolean = false,
    @SerializedName("paidAccess") val isPaidAccess: Boolean = false,
    val url: String? = null,
    val urlType: String? = null,
    val drmType: String? = null,
    val licenseUrl: String? = null,
    val authToken: String? = null,
    val recommendedBundleId: String? = null,
    val bundleIds: List<String>? = null,
    val productIds: List<String>? = null,
    val rentalIds: List<String>? = null
)
