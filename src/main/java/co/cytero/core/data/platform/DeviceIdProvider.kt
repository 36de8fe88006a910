/*
 * Supplies one device id per provider: the system ANDROID_ID when there is one, else a random UUID
 * kept in private preferences.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.provider.Settings
import java.util.UUID

interface DeviceIdProvider {
    val deviceId: String

    /** The device's ANDROID_ID, or where it has none an id made once and kept. */
    class Impl(private val context: Context) : DeviceIdProvider {
        /**
         * lazy works out the id on first read and caches it for this instance.
         */
        override val deviceId: String by lazy {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: storedId()
        }

        private fun storedId(): String {
            val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
            // apply writes asynchronously, but the in-memory preferences already hold the id, so a
            // later read in this process finds the same value.
            return prefs.getString(KEY, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY, it).apply() }
        }

        private companion object {
            const val KEY = "device_id"
        }
    }
}
