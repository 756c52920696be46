/*
 * Receives connectivity broadcasts, decides whether a usable transport is active, and sends that
 * flag to one bound listener and to a value shared by all instances. A listener hears only
 * broadcasts that arrive after bind, and isConnected returns null until the first broadcast is
 * received.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class NetworkBroadcast : BroadcastReceiver() {

    private var networkListener: ((Boolean) -> Unit)? = null

    /**
     * The shared state is set before the listener runs, so a listener that calls isConnected sees
     * the new value.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val available = isInternetAvailable(context)
        connectedState = available
        networkListener?.invoke(available)
    }

    fun bind(listener: (Boolean) -> Unit) {
        networkListener = listener
    }

    fun unbind() {
        networkListener = null
    }

    private fun isInternetAvailable(context: Context?): Boolean {
        val manager = context
            ?.getSystemService(Context.CONNECTIVITY_SERVICE)
            ?.let { it as? ConnectivityManager }

        // On API 23 and later the active network's capabilities decide; a null manager, no active
        // network or no capabilities all give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (manager == null) return false
            val netCapabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    netCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        }

        // Older APIs fall back to the deprecated NetworkInfo type and count only Wi-Fi and mobile,
        // not Ethernet.
        if (manager == null) return false
        @Suppress("DEPRECATION")
        val activeNetInfo = manager.activeNetworkInfo ?: return false
        @Suppress("DEPRECATION")
        return (activeNetInfo.type == ConnectivityManager.TYPE_WIFI ||
                activeNetInfo.type == ConnectivityManager.TYPE_MOBILE)
    }

    companion object {
        private var connectedState: Boolean? = null

        fun isConnected(): Boolean? = connectedState
    }
}
