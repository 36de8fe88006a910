package co.cytero.core.data.epg.entities

import co.cytero.core.api.model.Thumbnails
import co.cytero.core.data.entity.EpgChannelId

/** A group of the guide with its live channels. */
data class Category(val id: String, val title: String, val channels: List<Channel>) {

    data class Channel(
        val id: EpgChannelId,
        val name: String,
        val thumbnails: Thumbnails?,
        val programmes: List<Programme>
    )

    /** [start] and [end] in ms since the epoch. */
    data class Programme(val title: String, val start: Long, val end: Long)
}
