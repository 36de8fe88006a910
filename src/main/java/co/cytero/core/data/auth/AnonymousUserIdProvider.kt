/*
 * Hands out one random id per install, prefixed "anon-", which is made on the first call and then
 * kept in private shared preferences.
 */
package co.cytero.core.data.auth

import android.content.Context
import java.util.UUID

interface AnonymousUserIdProvider {

    /** The id of this install's anonymous user: made once, then kept. */
    fun getAnonymousUserId(): String

    class Impl(context: Context) : AnonymousUserIdProvider {

        private val prefs = context.getSharedPreferences("anonymous_user", Context.MODE_PRIVATE)

        /**
         * Synchronized so that two first calls can't each make and store a different id.
         */
        @Synchronized
        override fun getAnonymousUserId(): String =
            prefs.getString(KEY, null) ?: "anon-${UUID.randomUUID()}".also { prefs.edit().putString(KEY, it).apply() }

        private companion object {
            const val KEY = "id"
        }
    }
}
