// AdsPrivacyService.Impl stands in for the device's advertising-id service (Google Play services).
package com.pelrotec.common.ads

import android.content.Context
import io.reactivex.Single
import java.util.UUID

interface AdsPrivacyService {

    val adsPrivacyConfiguration: Single<AdsPrivacyConfiguration>

    /**
     * Plain stand-in for the device's advertising-id service (Google Play services, which no
     * registry serves): the advertising id is made once per install and kept; ad tracking is
     * limited when the kept setting "limit_ad_tracking" says so (off, as on a new device).
     */
    class Impl(context: Context) : AdsPrivacyService {

        private val prefs = context.getSharedPreferences("ads_privacy", Context.MODE_PRIVATE)

        override val adsPrivacyConfiguration: Single<AdsPrivacyConfiguration> = Single.fromCallable {
            val id = prefs.getString(KEY_ID, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_ID, it).apply() }
            AdsPrivacyConfiguration(prefs.getBoolean(KEY_LIMIT, false), id)
        }

        private companion object {
            const val KEY_ID = "advertising_id"
            const val KEY_LIMIT = "limit_ad_tracking"
        }
    }
}
