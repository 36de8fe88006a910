package co.cytero.core.api.model

import java.io.Serializable

/** A video's own ads settings ("adsConfig" of a VideoItem). */
data class ItemAdsConfig(val adsOverride: AdsOverride? = null) : Serializable {

    /** Ad break offsets, in seconds, that replace the config's own when not empty. */
    data class AdsOverride(val offsets: List<Int>? = null) : Serializable
}
