package co.cytero.core.data.video

import io.reactivex.Observable

/** Whether paid items show a lock: true while the user has bought no bundle. */
interface LockIconEnabledSource {
    val lockIconEnabled: Observable<Boolean>
}
