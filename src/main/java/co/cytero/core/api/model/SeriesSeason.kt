package co.cytero.core.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/** One season of a series, in the order of the episode arrays. */
@Parcelize
data class SeriesSeason(val title: String? = null) : Parcelable, Serializable
