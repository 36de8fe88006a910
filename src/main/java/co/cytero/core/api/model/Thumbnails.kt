package co.cytero.core.api.model

import java.io.Serializable

/** The image urls the backend gives in three sizes; any of them may be missing. */
class Thumbnails(
    val small: String? = null,
    val medium: String? = null,
    val large: String? = null
) : Serializable {

    /** The largest image there is. */
    fun get(): String? = large ?: medium ?: small

    /** The smallest image meant for at least this width (small up to 320 px, medium up to 640 px). */
    fun get(width: Int): String? = when {
        width <= SMALL_WIDTH -> small ?: medium ?: large
        width <= MEDIUM_WIDTH -> medium ?: large ?: small
        else -> get()
    }

    private companion object {
        const val SMALL_WIDTH = 320
        const val MEDIUM_WIDTH = 640
    }
}
