/*
 * Stores each purchase as a JSON Entry in its own SharedPreferences file, keyed by purchase token.
 * Both maps are rebuilt from the whole file on every read, and storing the same token again
 * replaces the earlier entry.
 */
package co.cytero.videoapp.services.purchase

import android.content.Context
import co.cytero.core.billing.PurchaseData
import co.cytero.core.data.entity.VideoId
import com.google.gson.Gson

/** Keeps each one-off purchase with the video it was bought for, so later syncs can resend it. */
class ConsumablePurchasesStorage(context: Context) {

    private class Entry(val videoId: String, val data: PurchaseData)

    private val prefs = context.getSharedPreferences("consumable_purchases", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Every value in the file is read as a JSON string and parsed again on each access.
     */
    private val entries: Map<String, Entry>
        get() = prefs.all.mapValues { gson.fromJson(it.value as String, Entry::class.java) }

    fun store(token: String, videoId: VideoId, data: PurchaseData) {
        prefs.edit().putString(token, gson.toJson(Entry(videoId.id, data))).apply()
    }

    val purchasesDataByToken: Map<String, PurchaseData> get() = entries.mapValues { it.value.data }

    val videoIdsByToken: Map<String, VideoId> get() = entries.mapValues { VideoId(it.value.videoId) }
}
