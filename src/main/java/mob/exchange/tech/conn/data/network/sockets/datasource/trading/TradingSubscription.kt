/*
 * A trading-stream request made of a method and optional params, with no channel. It does not
 * override equals, so two requests with the same content are still different set entries. LOGIN
 * and LOGOUT are the method names the buffer and manager use to pick out those requests.
 */
package mob.exchange.tech.conn.data.network.sockets.datasource.trading

import mob.exchange.tech.wss.subscriptions.Subscription

/**
 * A request on the trading stream: the login, the logout, or a private request.
 */
class TradingSubscription(method: String, params: Map<String, Any>? = null) : Subscription(method, params = params) {

    companion object {
        const val LOGIN = "login"
        const val LOGOUT = "logout"
    }
}
