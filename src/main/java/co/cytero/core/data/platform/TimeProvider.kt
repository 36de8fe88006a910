package co.cytero.core.data.platform

import android.os.SystemClock

interface TimeProvider {
    /** Milliseconds since boot, sleep included: for durations. */
    val timeSinceBoot: Long

    /** Milliseconds since the epoch. */
    fun getTimestamp(): Long

    class Impl : TimeProvider {
        override val timeSinceBoot: Long get() = SystemClock.elapsedRealtime()

        override fun getTimestamp(): Long = System.currentTimeMillis()
    }
}
