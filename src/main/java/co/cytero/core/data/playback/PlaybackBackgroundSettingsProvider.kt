/*
 * Combines a stored user switch for background playback with an app-wide setting. The switch is
 * persisted in the default preferences under the BackgroundPlayback key, defaulting to true, and
 * mirrored in a subject so that active can push changes. Both active and isActive report true only
 * when the app setting also allows background playback.
 */
package co.cytero.core.data.playback

import co.cytero.common.utils.Prefs
import co.cytero.videoapp.util.AppSettings
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface PlaybackBackgroundSettingsProvider {
    val active: Observable<Boolean>
    fun isEnable(): Boolean
    fun isActive(): Boolean
    fun setBackgroundActive()
    fun setBackgroundInactive()

    class Impl : PlaybackBackgroundSettingsProvider {
        private val pref = Prefs.defaultPrefs()
        private val activeEmitter = BehaviorSubject.createDefault(
            pref.getBoolean(Prefs.Keys.BackgroundPlayback.key, true)
        )
        // isEnable is read on each emission, not observed, so a change to the app setting shows
        // only when the switch next emits or someone subscribes anew.
        override val active = activeEmitter.map { it && isEnable() }

        override fun isEnable() = AppSettings.isBackgroundPlaybackEnabled()

        // Reads the preference directly rather than the subject.
        override fun isActive() = isEnable() && pref.getBoolean(Prefs.Keys.BackgroundPlayback.key, true)

        // Writes the preference and pushes the same value to active subscribers.
        override fun setBackgroundActive() {
            Prefs.edit(pref) {
                putBoolean(Prefs.Keys.BackgroundPlayback.key, true)
            }
            activeEmitter.onNext(true)
        }

        override fun setBackgroundInactive() {
            Prefs.edit(pref) {
                putBoolean(Prefs.Keys.BackgroundPlayback.key, false)
            }
            activeEmitter.onNext(false)
        }
    }
}
