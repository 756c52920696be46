/*
 * Lists the three account kinds a transfer can move funds between. Each kind pairs an id, a title
 * string resource, and analytics events for switching to it and for transferring to it. Balance
 * lookups choose a separate RXCache map per constant, keyed by currency id. getBalance wraps that
 * lookup with a zero default before formatting.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.Formatter

enum class AccountType(
    val id: String,
    val title: Int,
    val switchEvent: AnalyticsManager.Event,
    val transferEvent: AnalyticsManager.Event
) {

    WALLET(
        "wallet",
        R.string.main,
        AnalyticsManager.Event.AccountBalanceSwapTransferTypeToMain,
        AnalyticsManager.Event.AccountBalanceToMainClicked
    ),
    SPOT(
        "spot",
        R.string.spot,
        AnalyticsManager.Event.AccountBalanceSwapTransferTypeToTrading,
        AnalyticsManager.Event.AccountBalanceToTradingClicked
    ),
    DERIVATIVES(
        "derivatives",
        R.string.derivatives,
        AnalyticsManager.Event.AccountBalanceSwapTransferTypeToDerivatives,
        AnalyticsManager.Event.AccountBalanceToDerivativesClicked
    );

    /**
     * The when covers all three constants, so adding a constant means adding its cache map here.
     */
    fun getBalanceResponse(currencyId: String?): BalanceResponse? {
        return when (this) {
            WALLET -> RXCache.balances[currencyId]
            SPOT -> RXCache.spotBalances[currencyId]
            DERIVATIVES -> RXCache.derivativesBalances[currencyId]
        }
    }

    fun getBalance(currencyId: String?): String? {
        // A currency missing from the map, or an entry with no available amount, is treated as
        // "0", so the formatter always gets a value.
        val balance = getBalanceResponse(currencyId)?.available ?: "0"
        return Formatter.formatBalance(balance)
    }

    companion object {

        /**
         * Each call builds a new mutable list in WALLET, SPOT, DERIVATIVES order. Callers can
         * remove entries without affecting later calls.
         */
        fun getAvailableTypes() = mutableListOf<AccountType>().apply {
            add(WALLET)
            add(SPOT)
            add(DERIVATIVES)
        }
    }
}
