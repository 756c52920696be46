package mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify

/** A new code: the [seconds] until it may be asked for (0: now), and how the last request ended. */
class ResendMobileCodeState(
    val inProgress: Boolean = false,
    val errorRequest: Boolean = false,
    var seconds: Int = 0
)
