package co.cytero.videoapp.util

import co.cytero.common.utils.Prefs
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R

/**
 * The build's feature settings (res/values/settings.xml) and the microsite, for code that is not
 * injected.
 */
object AppSettings {
    private val resources get() = CyteroApplication.getInstance().resources

    @JvmStatic
    fun getMicrosite(): String = resources.getString(R.string.microsite)

    @JvmStatic
    fun isBackgroundPlaybackEnabled(): Boolean = resources.getBoolean(R.bool.background_playback_enabled)

    @JvmStatic
    fun isMomentsAllowed(): Boolean = resources.getBoolean(R.bool.moments_allowed)

    /** Allowed, and switched on by the user (on until switched off). */
    @JvmStatic
    fun isMomentsEnabled(): Boolean =
        isMomentsAllowed() && Prefs.defaultPrefs().getBoolean(Prefs.Keys.MomentsEnabled.key, true)

    @JvmStatic
    fun isVideoInfoEnabled(): Boolean = resources.getBoolean(R.bool.video_info_enabled)
}
