package mob.exchange.tech.conn.ui.fragments.auth.otp.manage

import mob.exchange.tech.conn.domain.models.auth.otp.Otp
import mob.exchange.tech.conn.domain.models.auth.otp.OtpMeta

/** The account's entries, once loaded. */
data class TwoFaListState(val list: ArrayList<Otp>?, val isError: Boolean, val inProgress: Boolean)

/** A creation confirmed with the current [code]; [result] is the new entry. */
data class TwoFaCreateState(val code: String?, val isError: Boolean, val inProgress: Boolean, val result: OtpMeta?)

/** The deletion of entry [id] with the validation [code]. */
class TwoFaDeleteState(val id: Long, var code: String?, var inProgress: Boolean, var success: Boolean, var error: Boolean)
