package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A row of videos. Its items come from paged requests chosen by contentType, or by dynamicType and
 * dynamicVideoType for a dynamic channel; "watchList" and "continue" channels are filled by the
 * app.
 */
class Channel(
    val id: String? = null,
    val channelId: String = "",
    val code: String = "",
    val title: String = "",
    var type: String? = null,
    val contentType: String? = null,
    @SerializedName("dynamic") val isDynamic: Boolean = false,
    val dynamicType: String? = null,
    val dynamicVideoType: String? = null,
    val adsConfig: AdsConfig? = null
) : VideoGroup, ImaVideoGroup, Serializable {

    val isSupportedChannelType: Boolean
        get() = type in SUPPORTED_TYPES

    private companion object {
        val SUPPORTED_TYPES = setOf("channel", "watchList", "continue")
    }
}
