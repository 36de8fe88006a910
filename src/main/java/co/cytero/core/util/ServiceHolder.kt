package co.cytero.core.util

import android.app.Service
import io.reactivex.Observable

/**
 * A running service, and the removal of the app's task while it runs.
 */
interface ServiceHolder {
    val service: Service
    val taskRemoved: Observable<Unit>
}
