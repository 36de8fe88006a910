package co.cytero.common.utils

import android.content.Context
import android.content.SharedPreferences
import co.cytero.videoapp.CyteroApplication

/** The app's default preferences. */
object Prefs {

    enum class Keys(val key: String) {
        BackgroundPlayback("background_playback"),
        MomentsEnabled("moments_enabled"),
        /** 0 is Auto, else the chosen height. */
        DefaultVideoQuality("default_video_quality"),
    }

    @JvmStatic
    fun defaultPrefs(): SharedPreferences {
        val context = CyteroApplication.getInstance()
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }

    /** Writes what [block] puts, given the editor both as receiver and as argument. */
    @JvmStatic
    fun edit(prefs: SharedPreferences, block: SharedPreferences.Editor.(SharedPreferences.Editor) -> Unit) {
        val editor = prefs.edit()
        editor.block(editor)
        editor.apply()
    }

    @JvmStatic
    fun set(key: Keys, value: Boolean) = edit(defaultPrefs()) { putBoolean(key.key, value) }

    @JvmStatic
    fun getInt(key: Keys, default: Int): Int = defaultPrefs().getInt(key.key, default)
}
