package mob.exchange.tech.conn.domain.models.kyc

/** Which of the four steps are done, and the record's status. */
class KycProgressInfo(
    val mobile: Boolean = false,
    val person: Boolean = false,
    val address: Boolean = false,
    val identity: Boolean = false,
    val verificationStatus: KycStatus? = null
)
