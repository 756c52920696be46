/*
 * A callback that is told whether the network is connected after each change.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource

interface NetworkListener {
    fun onNetworkChanged(connected: Boolean)
}
