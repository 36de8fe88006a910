package co.cytero.common.funnel.lock

import co.cytero.core.api.model.VideoItem
import io.reactivex.Observable

interface ILockIconService {
    /** The cached items that show a lock. */
    fun getLockIconsToShow(): Observable<List<VideoItem>>
}
