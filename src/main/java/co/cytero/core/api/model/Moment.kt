package co.cytero.core.api.model

import java.io.Serializable

/** A user's tag at a time marker (seconds) of a video. */
data class Moment(
    val id: String? = null,
    val userId: String? = null,
    val timeMarker: Long = 0,
    val tagText: String = ""
) : Serializable {

    /** The moment as read from a Group, placed at the group's marker. */
    constructor(raw: Moment, marker: Long) : this(raw.id, raw.userId, marker, raw.tagText)

    /** The moments answer groups moments by their time marker. */
    class Group(val timemarker: Long = 0, val moments: List<Moment> = emptyList())
}
