package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify

/** The code check: the [code] sent, and how its check ended. */
data class VerifyMobileCodeState(
    val code: String = "",
    val inProgress: Boolean = false,
    val errorRequest: Boolean = false,
    val isIncorrectCode: Boolean = false,
    val isVerified: Boolean = false
)
