/*
 * Carries a channel's id, title and optional ads settings, parcelled by hand behind a public
 * CREATOR.
 */
package co.cytero.core.data.entity

import android.os.Parcel
import android.os.Parcelable
import co.cytero.core.api.model.AdsConfig

/**
 * Written by hand rather than with @Parcelize, because Kotlin code reads ChannelInfoEntity.CREATOR.
 */
data class ChannelInfoEntity(
    override val id: ChannelId,
    override val title: String,
    val adsConfig: AdsConfig?
) : VideoGroupEntity {
    override fun describeContents(): Int = 0

    /**
     * createFromParcel reads in this same order: id, title, then adsConfig. writeValue accepts the
     * null adsConfig.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id.value)
        parcel.writeString(title)
        parcel.writeValue(adsConfig)
    }

    companion object CREATOR : Parcelable.Creator<ChannelInfoEntity> {
        /**
         * The !! calls throw if a parcel holds null for the id or the title. writeToParcel always
         * writes non-null strings for both.
         */
        override fun createFromParcel(parcel: Parcel): ChannelInfoEntity = ChannelInfoEntity(
            ChannelId(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readValue(ChannelInfoEntity::class.java.classLoader) as AdsConfig?
        )

        override fun newArray(size: Int): Array<ChannelInfoEntity?> = arrayOfNulls(size)
    }
}
