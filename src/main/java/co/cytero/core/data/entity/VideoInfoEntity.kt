/*
 * Defines a parcelable video summary and converts an API VideoItem into it. Missing title and
 * duration get defaults, and the ad-related fields are bundled into VideoAdsInfo.
 */
package co.cytero.core.data.entity

import android.os.Parcelable
import co.cytero.core.api.model.Thumbnail
import co.cytero.core.api.model.VideoItem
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

/**
 * For example, a null title becomes "" and null content details give duration 0L. VideoAdsInfo
 * still receives the raw, possibly null, duration in seconds.
 */
fun VideoItem.toVideoInfoEntity(): VideoInfoEntity{
     return VideoInfoEntity(
        id = VideoId(uid),
        title = title ?: "",
        description = description,
        duration = mContentDetails?.mDurationInSec?.toLong() ?: 0L,
        thumbnail = thumbnail,
        adsInfo = VideoAdsInfo(
            this.categoryName,
            this.sourceUid,
            this.adsConfig,
            mContentDetails?.mDurationInSec
        )
    )
}
