/*
 * Keeps one quality for all videos in the preferences and mirrors it in a subject, so readers get
 * the current value and every later change.
 */
package co.cytero.core.data.playback.quality

import co.cytero.common.utils.Prefs
import co.cytero.core.data.entity.playback.Quality
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The quality the user chose for every video, kept in the preferences (0 is Auto, else the height).
 */
interface GlobalQualitiesSource {
    var quality: Quality
    val qualityChanges: Observable<Quality>

    class Impl : GlobalQualitiesSource {
        // Seeded from the preferences at construction, so subscribers get the stored choice at
        // once.
        private val changes = BehaviorSubject.createDefault(read())

        override val qualityChanges: Observable<Quality> = changes

        override var quality: Quality
            get() = changes.value ?: read()
            set(value) {
                // Stores the height, so Manual(720) is saved as 720 and read back as Manual(720);
                // a stored 0 reads back as Auto.
                Prefs.edit(Prefs.defaultPrefs()) { putInt(Prefs.Keys.DefaultVideoQuality.key, value.resolution) }
                changes.onNext(value)
            }

        private fun read(): Quality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0)
            .let { if (it == 0) Quality.Auto else Quality.Manual(it) }
    }
}
