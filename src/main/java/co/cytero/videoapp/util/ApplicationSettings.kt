/*
 * Gathers device form factor and app configuration values behind one interface. Impl reads most
 * values once at construction, from CoreApplication.config and the given context. The two playback
 * flags are getters instead, so they are re-read from config.settings on every access.
 */
package co.cytero.videoapp.util

import android.content.Context
import android.content.res.Configuration
import co.cytero.core.CoreApplication
import co.cytero.extenstions.getUiModeManager
import co.cytero.videoapp.R

interface ApplicationSettings{

    val isTablet: Boolean
    val isTV: Boolean
    val versionName: String
    val appId: String
    val appWebDomain: String
    val appStoreUrl: String
    val playbackV2ForLiveEvents: Boolean
    val playbackV2: Boolean

    class Impl(context: Context) : ApplicationSettings {
        override val appId: String = CoreApplication.config.applicationId
        override val versionName: String = CoreApplication.config.versionName
        override val isTablet: Boolean = context.resources.getBoolean(R.bool.is_tablet)
        /**
         * The UI mode is sampled once when Impl is created; later mode changes are not reflected.
         */
        override val isTV: Boolean = context.getUiModeManager().currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        override val appWebDomain: String = CoreApplication.config.baseDomain
        override val appStoreUrl: String = CoreApplication.config.shareAppUrl
        /**
         * Because this is a getter, a changed config.settings value is seen without rebuilding
         * Impl.
         */
        override val playbackV2: Boolean
            get() = CoreApplication.config.settings.playbackV2
        override val playbackV2ForLiveEvents: Boolean
            get() = CoreApplication.config.settings.playbackV2LiveEvents
    }
}
