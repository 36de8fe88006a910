package co.cytero.videoapp.ui.fragment.epg

import co.cytero.core.api.model.LiveChannel
import java.text.ParseException

/**
 * The time window the guide shows: from the last half hour before its load, GUIDE_HOURS long.
 * It fits the programmes into the window. The phone's guide has no "now" arrow to move.
 */
class EpgRefresher {

    var startTime = 0L
        private set
    var endTime = 0L
        private set

    fun refreshStartAndEndDates() {
        val now = System.currentTimeMillis()
        startTime = now - now % HALF_HOUR
        endTime = startTime + GUIDE_HOURS * 2 * HALF_HOUR
    }

    /** The programmes inside the window, the first one cut at the window's start. */
    @Throws(ParseException::class)
    fun modifyList(entries: List<LiveChannel.IntervalEntry>?): List<LiveChannel.IntervalEntry> =
        entries.orEmpty().filter {
            TimesUtils.parseEpgTime(it.end) > startTime && TimesUtils.parseEpgTime(it.start) < endTime
        }.map {
            LiveChannel.IntervalEntry().apply {
                title = it.title
                start = if (TimesUtils.parseEpgTime(it.start) < startTime) TimesUtils.formatEpgTime(startTime) else it.start
                end = it.end
            }
        }

    fun refreshArrowPosition() {}

    fun dispose() {}

    private companion object {
        const val HALF_HOUR = 30 * 60 * 1000L
        const val GUIDE_HOURS = 6
    }
}
