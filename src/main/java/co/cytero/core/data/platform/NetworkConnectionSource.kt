/*
 * Reports connectivity as a Boolean stream built from the default-network callbacks of
 * ConnectivityManager.
 */
package co.cytero.core.data.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable

interface NetworkConnectionSource {
    /** Whether a network is there: now, then at each change, while subscribed. */
    val isConnected: Observable<Boolean>

    class Impl(private val context: Context) : NetworkConnectionSource {
        // The Observable is not shared, so each subscriber registers its own callback.
        override val isConnected: Observable<Boolean> = Observable.create<Boolean> { emitter ->
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = emitter.onNext(true)

                // Another network may already be active when one is lost, so the value is
                // rechecked instead of set to false.
                override fun onLost(network: Network) = emitter.onNext(manager.activeNetwork != null)
            }
            // The current state goes out before registering, so a subscriber learns it without
            // waiting for a change.
            emitter.onNext(manager.activeNetwork != null)
            manager.registerDefaultNetworkCallback(callback)
            // Disposing unregisters the callback; distinctUntilChanged then drops repeats, such as
            // a second true when a new network replaces an old one.
            emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
        }.distinctUntilChanged()
    }
}
