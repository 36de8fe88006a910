package co.cytero.core.data

import io.reactivex.Observable

/** What the site lets its users do, from the consumer's permissions. */
interface PermissionsProvider {
    /** Whether watch later is offered; false while the site's settings can't be had. */
    fun isWatchLaterEnabled(): Observable<Boolean>

    class Impl(private val consumerProvider: ConsumerProvider) : PermissionsProvider {
        override fun isWatchLaterEnabled(): Observable<Boolean> = consumerProvider.consumer
            .map { it.permissions?.watchLaterEnabled ?: false }
            .onErrorReturnItem(false)
            .toObservable()
    }
}
