@file:JvmName("VideoInfoEntityKt")

package co.cytero.core.data.entity

import co.cytero.core.api.model.VideoItem
import tv.powr.core.data.entity.playback.ads.VideoAdsInfo

/**
 * A missing title becomes "" and a missing duration 0, while the ads info keeps the nullable
 * seconds.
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
