/*
 * Checks the symbol, then sends an account update over the trading stream through
 * TradingData.accountReply. When a reply comes back, the new account is handed to accounts. The
 * request method is a constructor value, so the spot margin subclass reuses the whole flow under
 * its own method name.
 */
package mob.exchange.tech.conn.data.repository.margin

import io.reactivex.Single
import mob.exchange.tech.conn.data.cache.trading.AccountsData
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.sockets.datasource.trading.TradingSubscription
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.domain.models.common.base_result.BaseError
import mob.exchange.tech.conn.domain.models.common.base_result.BaseSocketResult

/**
 * Updates a perpetual's account through the trading stream ("futures_account_update") and keeps
 * the answer in [accounts]. An unknown symbol is refused without a request.
 */
open class SetDerivativesAccountRepository(
    private val accounts: AccountsData,
    private val symbolRepository: ISymbolRepository,
    private val method: String = "futures_account_update"
) : ISetAccountRepository {

    override fun updateAccount(symbol: String, marginBalance: String?, leverage: String): Single<BaseSocketResult<Pair<Account, BalanceResponse>>> {
        // An unknown symbol yields a ready Single holding an IllegalArgumentException, so nothing
        // is sent.
        if (symbolRepository.getSymbol(symbol) == null) {
            return Single.just(BaseSocketResult(error = BaseError(IllegalArgumentException("Unknown symbol $symbol"))))
        }
        val params = mutableMapOf<String, Any>("symbol" to symbol, "leverage" to leverage)
        // Left out of the params when null, so only the leverage changes.
        marginBalance?.let { params["margin_balance"] = it }
        // Errors pass through untouched; only a reply that holds an account updates accounts.
        return TradingData.accountReply(symbol, TradingSubscription(method, params))
            .doOnSuccess { result -> result.value?.first?.let(accounts::handleUpdate) }
    }
}
