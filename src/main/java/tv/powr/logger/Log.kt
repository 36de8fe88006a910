package tv.powr.logger

/**
 * The app's logger: lazy messages are only built when logging is on, structured ones are
 * written as key=value pairs.
 */
object Log {

    private const val TAG = "Cytero"

    @JvmStatic
    var enabled = true

    /** The lowest android.util.Log priority that [log] writes (6 = error). */
    @JvmStatic
    var level = android.util.Log.DEBUG

    fun d(message: String) {
        if (enabled) android.util.Log.d(TAG, message)
    }

    fun d(lazyMessage: () -> String) {
        if (enabled) d(lazyMessage())
    }

    fun d(vararg values: Pair<String, Any?>) {
        if (enabled) d(format(values))
    }

    fun e(throwable: Throwable, lazyMessage: () -> String) {
        if (enabled) android.util.Log.e(TAG, lazyMessage(), throwable)
    }

    fun e(throwable: Throwable, vararg values: Pair<String, Any?>) {
        if (enabled) android.util.Log.e(TAG, format(values), throwable)
    }

    fun log(level: Int, vararg values: Pair<String, Any?>) {
        if (enabled && level >= this.level) android.util.Log.println(level, TAG, format(values))
    }

    private fun format(values: Array<out Pair<String, Any?>>) =
        values.joinToString(" ") { (key, value) -> "$key=$value" }
}
