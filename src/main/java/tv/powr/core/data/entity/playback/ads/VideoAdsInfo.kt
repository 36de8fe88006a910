package tv.powr.core.data.entity.playback.ads

import android.os.Parcelable
import co.cytero.core.api.model.ItemAdsConfig
import kotlinx.parcelize.Parcelize

/**
 * What the ad URL of one video is built from: its category, its id at the content source, its own
 * ads config and its duration in seconds.
 */
@Parcelize
data class VideoAdsInfo(
    val categoryName: String?,
    val externalId: String?,
    val adsConfig: ItemAdsConfig?,
    val duration: Int?
) : Parcelable
