package co.cytero.core.data.epg

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.platform.TimeProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

interface TimelineProvider {

    /** The span of time the guide shows, in ms since the epoch. */
    data class Timeline(val start: Long, val end: Long)

    /** The span from the current half hour on, now and again at each half hour. */
    fun provideTimeline(): Observable<Timeline>

    class Impl(private val timeProvider: TimeProvider, private val schedulers: SchedulersSet) : TimelineProvider {

        override fun provideTimeline(): Observable<Timeline> = Observable.defer {
            val now = timeProvider.getTimestamp()
            val start = now - now % STEP
            Observable.interval(start + STEP - now, STEP, TimeUnit.MILLISECONDS, schedulers.computation)
                .map { timeline(start + (it + 1) * STEP) }
                .startWith(timeline(start))
        }

        private fun timeline(start: Long) = Timeline(start, start + SPAN)

        private companion object {
            val STEP = TimeUnit.MINUTES.toMillis(30)
            val SPAN = TimeUnit.HOURS.toMillis(6)
        }
    }
}
