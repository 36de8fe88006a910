package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The ad provider ("doubleclick", "freewheel", "ast", "spotx") and whether it answers with VMAP. */
data class AdsItem(
    val source: String = "",
    @SerializedName("vmap") val isVmap: Boolean = false
) : Serializable
