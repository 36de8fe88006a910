/*
 * Wraps a playlist's id string as a parcelable video-group id.
 */
package co.cytero.core.data.entity

import kotlinx.parcelize.Parcelize

@Parcelize
data class PlaylistId(override val value: String) : VideoGroupEntity.Id
