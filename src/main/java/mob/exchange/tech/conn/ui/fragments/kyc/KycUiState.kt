package mob.exchange.tech.conn.ui.fragments.kyc

/**
 * What a KYC screen shows: its [state], whether its request runs, and whether the last one
 * succeeded or failed.
 */
class KycUiState<T>(
    val state: T,
    val inProgress: Boolean = false,
    val success: Boolean = false,
    val error: Boolean = false
)
