package co.cytero.core.api.model.request

/** Asks for a GIF of the video at timeMarker. */
data class GifRequest(val timeMarker: Long)
