// Stand-in for Firebase Analytics, which no registry serves: events go to the crash reports' log.
package co.cytero.core.analytics.core.tracker

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Firebase's share of the events: this build has no Firebase Analytics, so each event goes to
 * the crash reports' log, where it shows what led up to a crash.
 */
class FirebaseTracker(@Suppress("UNUSED_PARAMETER") context: Context) : Tracker {

    override fun track(event: String, properties: Map<String, String>) {
        FirebaseCrashlytics.getInstance().log("$event $properties")
    }
}
