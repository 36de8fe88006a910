package co.cytero.core.data.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The id of a bundle or of a product that unlocks paid content.
 */
@Parcelize
data class BundleId(val id: String) : Parcelable
