/*
 * Loads a JSON settings blob from Firebase Remote Config and keeps the latest parsed copy as
 * Settings. fetchAndActivateSettings first applies the minimum fetch interval, then fetches and
 * activates, then parses the value stored under the microsite key. Each step's Single is built
 * with Single.create, so it runs anew on every subscription. Parsed settings replace the held
 * value under this object's lock, which getData also takes, and a failure falls back to the held
 * value.
 */
package co.cytero.videoapp.remote.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.SingleEmitter

import java.io.PrintWriter
import java.io.StringWriter

import tv.powr.logger.Log

class RemoteConfig(private val firebaseRemoteConfig: FirebaseRemoteConfig, private val interval: Long, private val microSite: String, private val isTV: Boolean): IRemoteConfig {
    /**
     * Defaults built from an empty RemoteSettings until a parse succeeds.
     */
    private var settings: Settings = Settings(RemoteSettings(), isTV)

    @Synchronized
    override fun getData(): Settings {
        return settings
    }

    override fun fetchAndActivateSettings(): Single<Settings> {
        return initObservable
                .flatMap{ fetchAndActivateObservable }
                .onErrorReturnItem(settings)
    }

    private val initObservable: Single<Unit> = Single.create { emitter ->
        val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(interval)
                .build()
        val task = firebaseRemoteConfig.setConfigSettingsAsync(settings)
        task.addOnCompleteListener { emitter.onSuccess(Unit) }
        // The complete listener has already answered on a failure too.
        task.addOnFailureListener { exception -> emitter.tryOnError(exception) }
    }

    private val fetchAndActivateObservable: Single<Settings> = Single.create { emitter ->
        val task = firebaseRemoteConfig.fetchAndActivate()
        task.addOnCompleteListener { fetchTaskResult(emitter) }

        // A failed fetch still emits whatever settings are currently held
        task.addOnFailureListener { exception ->
            fetchTaskResult(emitter)
        }
    }

    private fun fetchTaskResult(emitter: SingleEmitter<Settings>) {
        emitter.onSuccess(parseConfig())
    }

    private fun parseConfig(): Settings {
        // Hyphens become underscores in the key, so microsite my-site reads key my_site.
        val jsonString = firebaseRemoteConfig.getString(microSite.replace("-", "_"))

        try {
            val data = Gson().fromJson<RemoteSettings>(jsonString, RemoteSettings::class.java)
            // The held value is replaced only when parsing succeeds; otherwise the earlier value
            // stays.
            synchronized(this) { settings = Settings(data, isTV) }
        } catch (ex: Exception) {
            // The stack trace is only built when error messages are logged.
            if (Log.level <= android.util.Log.ERROR) {
                val writer = StringWriter()
                val printWriter = PrintWriter(writer)
                ex.printStackTrace(printWriter)
                printWriter.flush()
                Log.log(android.util.Log.ERROR, "message" to "failed to deserialize json", "stacktrace" to writer.toString())
            }
        }

        // Returns the new value, or the previous one if parsing threw.
        return settings
    }
}
