package mob.exchange.tech.conn.domain.models.common.base_result

/**
 * A value of the trading stream, or its error.
 */
data class BaseSocketResult<T>(val value: T? = null, val error: SocketError? = null) {

    /**
     * [throwable] when the request failed locally, [error] the exchange's error object.
     */
    data class SocketError(val throwable: Throwable? = null, val error: Any? = null)
}
