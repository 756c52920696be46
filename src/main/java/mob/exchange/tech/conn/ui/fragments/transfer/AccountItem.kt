package mob.exchange.tech.conn.ui.fragments.transfer

/** A row of AccountSelectDialog: the account, its title and its balance text. */
data class AccountItem(val type: AccountType, val title: String, val balance: String)
