package mob.exchange.tech.conn.ui.fragments.transfer

/** A transfer done: its transaction, the amount moved and the two accounts. */
class TransfersCompletionResult(
    val transactionId: String,
    val amount: Double,
    val source: AccountType,
    val destination: AccountType
)
