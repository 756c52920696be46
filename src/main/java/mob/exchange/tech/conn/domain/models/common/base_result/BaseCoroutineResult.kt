/*
 * Wraps an optional value and an optional BaseError from a coroutine; isCancel is true when the
 * wrapped throwable is a CancellationException.
 */
package mob.exchange.tech.conn.domain.models.common.base_result

import java.util.concurrent.CancellationException

open class BaseCoroutineResult<T> constructor(val value: T? = null, val error: BaseError? = null) {

    /**
     * Computed once, at construction.
     */
    val isCancel = error?.throwable is CancellationException

    constructor(throwable: Throwable) : this(error = BaseError(throwable))

    constructor(value: T?, throwable: Throwable) : this(value, BaseError(throwable))

    override fun toString(): String {
        return "value - [$value], isCanceled: $isCancel, error - [$error]"
    }
}
