package co.cytero.core.data.playback.ads

/**
 * The ads of a video: a VMAP URL, or a VMAP document.
 */
sealed class VmapAds {
    data class Url(val url: String) : VmapAds()
    data class Xml(val xml: String) : VmapAds()
}
