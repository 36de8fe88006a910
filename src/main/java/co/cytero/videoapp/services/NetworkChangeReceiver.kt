/*
 * Registers a receiver for the connectivity broadcast and, on each broadcast, asks
 * ConnectivityManager whether a network is active, passing the answer to the listener given to
 * setListener. The companion creates the receiver and registers or unregisters it with a context;
 * unregistering a receiver that was never registered makes unregisterReceiver throw.
 */
package co.cytero.videoapp.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

/** Tells its listener whether a network is there, on registering and at each connectivity change. */
class NetworkChangeReceiver : BroadcastReceiver() {

    /**
     * Defaults to a no-op, so broadcasts that arrive before setListener is called are dropped.
     */
    private var listener: (Boolean) -> Unit = {}

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork is null when no default network is up; the listener learns only that a
        // network exists, not whether it reaches the internet.
        listener(manager.activeNetwork != null)
    }

    companion object {
        @JvmStatic
        fun create() = NetworkChangeReceiver()

        @Suppress("DEPRECATION")
        @JvmStatic
        fun register(context: Context, receiver: NetworkChangeReceiver) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            // From Android 13, a receiver registered at runtime must say whether it is exported;
            // RECEIVER_NOT_EXPORTED still lets it receive system broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }

        @JvmStatic
        fun unregister(context: Context, receiver: NetworkChangeReceiver) {
            context.unregisterReceiver(receiver)
        }
    }
}
