package mob.exchange.tech.conn.domain.models.common.base_result

/**
 * A value of the trading stream, or why there is none.
 */
class BaseSocketResult<T>(val value: T? = null, val error: BaseError? = null)
