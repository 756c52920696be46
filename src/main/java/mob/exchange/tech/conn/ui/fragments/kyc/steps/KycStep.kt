package mob.exchange.tech.conn.ui.fragments.kyc.steps

/** The steps of the record, in the order the start screen leads through them. */
enum class KycStep { MOBILE, PERSON, ADDRESS, IDENTITY }
