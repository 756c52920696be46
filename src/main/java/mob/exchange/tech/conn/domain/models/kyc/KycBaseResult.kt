/*
 * Adds KYC-specific handling to BaseCoroutineResult: it flags HTTP errors with status 420 or 421
 * as an expired token and sends any error to ErrorWrapper under the "KycError" tag. The secondary
 * constructors mirror the base class and wrap a bare throwable in BaseError.
 */
package mob.exchange.tech.conn.domain.models.kyc

import mob.exchange.tech.conn.domain.models.common.base_result.BaseCoroutineResult
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import mob.exchange.tech.conn.utils.ErrorWrapper

import retrofit2.HttpException

class KycBaseResult<T> constructor(value: T? = null, error: BaseError? = null) : BaseCoroutineResult<T>(value, error) {

    constructor(throwable: Throwable) : this(error = BaseError(throwable))

    constructor(value: T?, throwable: Throwable) : this(value, BaseError(throwable))

    // HTTP 420 and 421 are treated as an expired token
    var tokenIsExpired = (error?.throwable as? HttpException)?.code() in 420..421

    /**
     * Does nothing without a throwable; a throwable that is not an HttpException is passed on
     * unchanged.
     */
    fun logIfError() {
        val t = error?.throwable ?: return
        ErrorWrapper.onError(
            (t as? HttpException)?.let {
                // Without an HTTP status message, the code and error body are logged instead
                if (it.message().isNullOrEmpty()) {
                    // The original exception stays as the cause; string() consumes the error body.
                    Throwable(
                        "HTTP: ${it.code()}. ${it.response()?.errorBody()?.string()}",
                        t
                    )
                } else it
            } ?: t, "KycError"
        )
    }

    override fun toString(): String {
        return "${super.toString()}, tokenIsExpired: $tokenIsExpired"
    }
}
