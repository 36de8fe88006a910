/*
 * A titled playlist, usable as both a video group and an ads group.
 */
package co.cytero.core.api.model

import java.io.Serializable

class Playlist(
    val uid: String? = null,
    val title: String = ""
) : VideoGroup, ImaVideoGroup, Serializable
