/*
 * Writes every message through one private log function to android.util.Log.println, with a
 * priority and a tag; methods without a tag use Cytero. Messages go through String.format only
 * when arguments are given. Trace variants append caller frames from a fresh stack trace with this
 * object's frames filtered out. A throwable adds its stack trace after a newline.
 */
package co.cytero.core.util

import android.util.Log

/**
 * The app's tagged logger, callable from Java. Messages with arguments are formatted with
 * String.format; a trace adds the given number of caller frames.
 */
object DPLog {
    private const val TAG = "Cytero"

    @JvmStatic fun d(message: String, vararg args: Any?) = log(Log.DEBUG, TAG, format(message, args))

    @JvmStatic fun dt(tag: String, message: String, vararg args: Any?) = log(Log.DEBUG, tag, format(message, args))

    /**
     * depth counts frames from the caller outward: 2 logs the caller and the method that called
     * it.
     */
    @JvmStatic fun dtrace(depth: Int, message: String) = log(Log.DEBUG, TAG, message + trace(depth))

    @JvmStatic fun dtrace(tag: String, depth: Int, message: String, vararg args: Any?) =
        log(Log.DEBUG, tag, format(message, args) + trace(depth))

    @JvmStatic fun vtrace(tag: String, depth: Int, message: String) = log(Log.VERBOSE, tag, message + trace(depth))

    @JvmStatic fun it(tag: String, message: String, vararg args: Any?) = log(Log.INFO, tag, format(message, args))

    @JvmStatic fun w(message: String, throwable: Throwable) = log(Log.WARN, TAG, message, throwable)

    @JvmStatic fun wt(tag: String, message: String, vararg args: Any?) = log(Log.WARN, tag, format(message, args))

    @JvmStatic fun e(message: String) = log(Log.ERROR, TAG, message)

    /**
     * A throwable with no message logs an empty message followed by its stack trace.
     */
    @JvmStatic fun e(throwable: Throwable) = log(Log.ERROR, TAG, throwable.message ?: "", throwable)

    @JvmStatic fun e(throwable: Throwable, message: String) = log(Log.ERROR, TAG, message, throwable)

    @JvmStatic fun et(tag: String, throwable: Throwable) = log(Log.ERROR, tag, throwable.message ?: "", throwable)

    @JvmStatic fun et(tag: String, message: String, throwable: Throwable) = log(Log.ERROR, tag, message, throwable)

    @JvmStatic fun et(tag: String, message: String, vararg args: Any?) = log(Log.ERROR, tag, format(message, args))

    /** Logs the calling method, to follow a flow. */
    @JvmStatic fun checkpoint() = log(Log.DEBUG, TAG, "checkpoint" + trace(1))

    @JvmStatic fun checkpoint(tag: String) = log(Log.DEBUG, tag, "checkpoint" + trace(1))

    /**
     * Example: "%d items" with 3 gives "3 items". With no arguments, "100%" is logged as is; with
     * arguments, a stray % makes String.format throw.
     */
    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(message, *args)

    /** The first [depth] frames outside this class. */
    private fun trace(depth: Int): String =
        Throwable().stackTrace
            .filter { it.className != DPLog::class.java.name }
            .take(depth)
            .joinToString("") { "\n    at $it" }

    private fun log(priority: Int, tag: String, message: String, throwable: Throwable? = null) {
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
