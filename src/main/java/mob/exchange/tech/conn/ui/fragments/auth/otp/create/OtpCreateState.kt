package mob.exchange.tech.conn.ui.fragments.auth.otp.create

/** How a creation ended, and the access token the server issued when it succeeded. */
data class OtpCreateState(val success: Boolean = false, val accessToken: String? = null)
