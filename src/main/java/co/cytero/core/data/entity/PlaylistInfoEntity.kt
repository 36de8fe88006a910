/*
 * Carries a playlist's id and title as a video group, parcelled by hand behind a public CREATOR.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Written by hand rather than with @Parcelize, because Kotlin code reads PlaylistInfoEntity.CREATOR.
 */
data class PlaylistInfoEntity(
    override val id: PlaylistId,
    override val title: String
) : VideoGroupEntity {
    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads the same two strings in this order. Changing only one side would swap
     * the id and the title.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id.value)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<PlaylistInfoEntity> {
        override fun createFromParcel(parcel: Parcel): PlaylistInfoEntity =
            PlaylistInfoEntity(PlaylistId(parcel.readString()!!), parcel.readString()!!)

        override fun newArray(size: Int): Array<PlaylistInfoEntity?> = arrayOfNulls(size)
    }
}
