/*
 * Wraps a channel's id string as a parcelable video-group id.
 */
package co.cytero.core.data.entity

import kotlinx.parcelize.Parcelize

@Parcelize
data class ChannelId(override val value: String) : VideoGroupEntity.Id
