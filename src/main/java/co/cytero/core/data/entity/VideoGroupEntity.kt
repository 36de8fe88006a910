package co.cytero.core.data.entity

import android.os.Parcelable

/**
 * What a playing video was started from: a channel or a playlist.
 */
interface VideoGroupEntity : Parcelable {
    val id: Id
    val title: String

    interface Id : Parcelable {
        val value: String
    }
}
