/*
 * Each status carries its server string in lower case.
 */
package mob.exchange.tech.conn.domain.models.kyc

/**
 * Where the record stands: being filled ([INIT]), sent and under review ([PENDING]), [APPROVED],
 * [REJECTED], or sent back for more information ([INFORMATION_REQUEST]).
 */
enum class KycStatus(private val value: String) {
    INIT("init"),
    PENDING("pending"),
    APPROVED("approved"),
    REJECTED("rejected"),
    INFORMATION_REQUEST("information_request");

    /**
     * The match is exact and case-sensitive, so "Pending" also falls back to INIT.
     */
    companion object {
        /** The server's status string; a missing or unknown one counts as [INIT]. */
        fun mapKycStatus(status: String?): KycStatus = values().find { it.value == status } ?: INIT
    }
}
