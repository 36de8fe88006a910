package co.cytero.core.data.epg

import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.util.DPLog
import co.cytero.extenstions.rx2.GlobalDisposable

/** Remembers the channels the user watched in the guide, on the backend. */
interface EpgHistory {

    fun saveWatchedChannel(id: EpgChannelId)

    /** Each save runs to its end on [disposable], whatever screen asked for it. */
    class Impl(private val api: EpgApiService, private val disposable: GlobalDisposable) : EpgHistory {

        override fun saveWatchedChannel(id: EpgChannelId) {
            disposable += api.saveWatchedChannel(id).subscribe({}, { DPLog.e(it) })
        }
    }
}
