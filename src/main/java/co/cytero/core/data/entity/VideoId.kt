package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Written by hand rather than with @Parcelize, because Kotlin code reads VideoId.CREATOR.
 */
data class VideoId(override val id: String) : PlayableId {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<VideoId> {
        override fun createFromParcel(parcel: Parcel): VideoId = VideoId(parcel.readString()!!)

        override fun newArray(size: Int): Array<VideoId?> = arrayOfNulls(size)
    }
}
