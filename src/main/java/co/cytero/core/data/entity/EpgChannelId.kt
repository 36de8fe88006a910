/*
 * Wraps a guide channel's id as a parcelable playable id.
 */
package co.cytero.core.data.entity

import kotlinx.parcelize.Parcelize

@Parcelize
data class EpgChannelId(override val id: String) : PlayableId
