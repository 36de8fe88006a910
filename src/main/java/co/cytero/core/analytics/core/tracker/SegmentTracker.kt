package co.cytero.core.analytics.core.tracker

import android.content.Context

/** Segment's share of the events: this build holds no Segment SDK or key, so there is no such tracker. */
object SegmentTracker {
    @JvmStatic
    fun create(@Suppress("UNUSED_PARAMETER") context: Context): Tracker? = null
}
