/*
 * Puts RxJava's main-thread, IO and computation schedulers behind an interface;
 * AdAnalyticsService.Impl takes one so it can move its work to io.
 */
package co.cytero.common.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The schedulers the app works on. */
interface SchedulersSet {
    val main: Scheduler
    val io: Scheduler
    val computation: Scheduler

    class Impl : SchedulersSet {
        /**
         * Each getter looks the scheduler up on every read instead of storing it.
         */
        override val main: Scheduler get() = AndroidSchedulers.mainThread()
        override val io: Scheduler get() = Schedulers.io()
        override val computation: Scheduler get() = Schedulers.computation()
    }
}
