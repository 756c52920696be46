package mob.exchange.tech.conn.domain.models.kyc

/** The review of the record: its [status] and the reviewer's [message]. */
class KycVerification(val status: KycStatus, val message: String)
