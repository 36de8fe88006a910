/*
 * Wraps a series' id string so it can travel in a parcel.
 */
package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SeriesId(val value: String) : Parcelable
