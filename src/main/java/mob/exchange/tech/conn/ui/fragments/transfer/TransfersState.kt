package mob.exchange.tech.conn.ui.fragments.transfer

/** The two sides of a transfer; they never are the same account. */
data class TransfersState(val source: AccountType, val destination: AccountType)
