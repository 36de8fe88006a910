/*
 * Builds a new CastService on each call. Each instance reads the current session and registers its
 * own listener.
 */
package co.cytero.core.data.playback.cast

import android.content.Context
import co.cytero.common.schedulers.SchedulersSet

interface CastServiceFactory {
    fun createCastService(): CastService

    class Impl(private val context: Context, private val schedulers: SchedulersSet) : CastServiceFactory {
        override fun createCastService(): CastService = CastService.Impl(context, schedulers)
    }
}
