package mob.exchange.tech.conn.ui.fragments.converter

/**
 * A row of SelectCurrencyDialog: a currency and its balance as shown.
 */
data class CurrencyItem(val currency: String, val balance: String)
