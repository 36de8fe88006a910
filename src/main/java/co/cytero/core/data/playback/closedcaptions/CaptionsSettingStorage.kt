/*
 * Persists the user's closed-caption choice in a private SharedPreferences file and maps it back
 * to one of three CaptionsType cases. The type tag is stored under one key, and for a user choice
 * the language id and name go under two more. Reading rebuilds the case from these keys and falls
 * back to System whenever the tag is missing or unknown, or the user entry is incomplete.
 */
package co.cytero.core.data.playback.closedcaptions

import android.content.Context

import co.cytero.common.utils.Prefs

interface CaptionsSettingStorage {
    /**
     * Current selectable mode
     */
    var captionsType: CaptionsType

    /**
     * Sealed, so the getter and setter can cover every case. System and TurnOff are singletons
     * compared with ==, while User carries the language name and id.
     */
    sealed class CaptionsType {
        /**
         * System caption language will be pick up
         */
        object System : CaptionsType()

        /**
         * Display no selectable caption
         */
        object TurnOff : CaptionsType()

        /**
         * Caption language chosen by the user
         */
        data class User(val language: String, val id: String) : CaptionsType()
    }

    /**
     * Suppresses the deprecation warnings from the deprecated keys and tag constants that this
     * class still reads and writes.
     */
    @Suppress("DEPRECATION")
    class Impl(context: Context) : CaptionsSettingStorage {
        private val storage = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

        override var captionsType: CaptionsType
            get() = when (storage.getString(KeyCaptionType, null)) {
                CaptionsTypeTurnOff -> CaptionsType.TurnOff

                CaptionsTypeUser -> {
                    val langId = storage.getString(KeyCaptionLangId, null)
                    val langName = storage.getString(KeyCaptionLangName, null)
                    // Both values must be present. For example, a saved User tag with an id but no
                    // name is read back as System rather than as a partial User.
                    if (langId != null && langName != null)
                        CaptionsType.User(langName, langId)
                    else
                        CaptionsType.System
                }

                else -> CaptionsType.System
            }
            set(value) = Prefs.edit(storage) { editor ->
                if (value == CaptionsType.System) {
                    editor.putString(KeyCaptionType, CaptionsTypeSystem)
                    // Clearing the language keys keeps stale values from an earlier User choice
                    // out of the file.
                    editor.remove(KeyCaptionLangId)
                    editor.remove(KeyCaptionLangName)

                } else if (value == CaptionsType.TurnOff) {
                    editor.putString(KeyCaptionType, CaptionsTypeTurnOff)
                    editor.remove(KeyCaptionLangId)
                    editor.remove(KeyCaptionLangName)

                } else if (value is CaptionsType.User) {
                    editor.putString(KeyCaptionType, CaptionsTypeUser)
                    editor.putString(KeyCaptionLangId, value.id)
                    editor.putString(KeyCaptionLangName, value.language)
                }
            }

        private companion object {
            const val prefName = "CaptionsSetting"

            const val CaptionsTypeSystem = "CaptionsTypeSystem"

            const val CaptionsTypeTurnOff = "CaptionsTypeTurnOff"

            @Deprecated("")
            const val CaptionsTypeUser = "CaptionsTypeUser"

            @Deprecated("")
            const val KeyCaptionType = "key_captions_type"

            @Deprecated("")
            const val KeyCaptionLangId = "key_captions_lang_id"

            @Deprecated("")
            const val KeyCaptionLangName = "key_captions_lang_name"
        }
    }
}
