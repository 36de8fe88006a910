/*
 * Builds the app-wide CoreConfig in onCreate from the package info and from resources, and stores
 * it in a static field. Java code reads it through CoreApplication.getConfig(). Because config is
 * lateinit, reading it before onCreate has run throws.
 */
package co.cytero.core

import android.app.Application
import co.cytero.videoapp.R

/** The shared core's application: holds the app's settings for both apps. */
open class CoreApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // PackageInfo.versionName may be null, so an empty string is used in its place.
        config = CoreConfig(
            packageName,
            packageManager.getPackageInfo(packageName, 0).versionName ?: "",
            getString(R.string.base_domain),
            getString(R.string.share_app_url),
            getString(R.string.api_base_url),
            getString(R.string.pubnub_origin),
            CoreConfig.Settings(
                resources.getBoolean(R.bool.playback_v2),
                resources.getBoolean(R.bool.playback_v2_live_events),
                resources.getBoolean(R.bool.show_tv_splash_background)
            )
        )
    }

    companion object {
        @JvmStatic
        lateinit var config: CoreConfig
    }
}
