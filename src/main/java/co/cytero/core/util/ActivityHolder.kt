package co.cytero.core.util

import io.reactivex.Observable

/** The screen's activity as the view models see it. */
interface ActivityHolder {

    /** Whether the activity is visible (started), now and at each change. */
    val visibility: Observable<Boolean>

    /** How a screen started for a result came back. */
    enum class Result {
        Success,
        Canceled
    }
}
