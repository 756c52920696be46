/*
 * Implemented by the data of each verification step.
 */
package mob.exchange.tech.conn.domain.models.kyc

/** A step's data that tells whether all of it that is required is there. */
interface KycFillingChecker {
    val isFilled: Boolean
}
