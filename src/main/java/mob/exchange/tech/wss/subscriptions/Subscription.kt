package mob.exchange.tech.wss.subscriptions

import mob.exchange.tech.wss.subscriptions.params.Channel

/**
 * A request on a socket: its [method], the [channel] it concerns, if any, and its [params].
 */
abstract class Subscription(
    val method: String,
    val channel: Channel? = null,
    val params: Map<String, Any>? = null
)
