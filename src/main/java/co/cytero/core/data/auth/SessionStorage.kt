package co.cytero.core.data.auth

import android.content.Context
import co.cytero.core.api.model.User
import co.cytero.videoapp.data.Session
import com.google.gson.Gson

/** Keeps the session (its user, device id and what was shown once) across starts. */
interface SessionStorage {

    /** Puts the session kept from the last start, if any, into the session. */
    fun restore()

    class Impl(private val session: Session, context: Context) : SessionStorage {

        private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
        private val gson = Gson()

        init {
            session.setOnChange(::save)
        }

        override fun restore() {
            // Read all before applying: each change to the session saves it again.
            val user = prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, User::class.java) }
            val deviceId = prefs.getString(KEY_DEVICE, "") ?: ""
            val tutorialShown = prefs.getBoolean(KEY_TUTORIAL, false)
            if (user != null) {
                session.deviceId = deviceId
                session.user = user
            }
            if (tutorialShown) session.trackTutorialNotificationShown()
        }

        private fun save() {
            prefs.edit()
                .putString(KEY_USER, session.user?.let(gson::toJson))
                .putString(KEY_DEVICE, session.deviceId)
                .putBoolean(KEY_TUTORIAL, session.wasTutorialNotificationShown())
                .apply()
        }

        private companion object {
            const val KEY_USER = "user"
            const val KEY_DEVICE = "device_id"
            const val KEY_TUTORIAL = "tutorial_notification_shown"
        }
    }
}
