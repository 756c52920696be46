/*
 * Pairs an optional throwable with an optional message; toString shows only the throwable's
 * message.
 */
package mob.exchange.tech.conn.domain.models.common.base_result

open class BaseError constructor(val throwable: Throwable? = null, val message: String? = null) {

    override fun toString(): String {
        return "throwable: ${throwable?.message}, message: $message"
    }
}
