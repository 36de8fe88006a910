package co.cytero.core.data.entity

import android.os.Parcelable
import co.cytero.core.api.model.Thumbnail
import kotlinx.parcelize.Parcelize
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo

@Parcelize
data class VideoInfoEntity(
    val id: VideoId,
    val title: String,
    val description: String?,
    val duration: Long,
    val thumbnail: Thumbnail?,
    val adsInfo: VideoAdsInfo
) : Parcelable
