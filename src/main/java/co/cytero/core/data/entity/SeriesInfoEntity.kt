/*
 * Holds a series' id, its title and an optional description, all parcelled by @Parcelize.
 */
package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SeriesInfoEntity(
    val id: SeriesId,
    val title: String,
    val description: String?
) : Parcelable
