package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Ads settings of the site (Consumer) or of a channel. offsets are ad break times in seconds. */
data class AdsConfig(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    val source: AdsItem = AdsItem(),
    val offsets: List<Int> = emptyList()
) : Serializable
