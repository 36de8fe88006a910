package co.cytero.core.data.entity

import android.os.Parcelable

/**
 * Something that can be played and paid for: a video or an EPG channel.
 */
interface PlayableId : Parcelable {
    val id: String
}
