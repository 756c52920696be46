/*
 * Declares the contract for one currency's detail screen. setCurrencyId chooses the currency, the
 * three listeners are registered, requestData starts loading and onCleared ends it. Balances
 * arrive one account at a time through AccountBalancesListener. The currency, its history, its
 * pairs and the margin flags arrive through CurrencyDetailListener, and rights arrive through
 * ApiRightsListener. Each listener that has an onError receives only the failures of its own data.
 */
package mob.exchange.tech.conn.domain.interactors.currency.detail

import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.models.CurrencyTransactionHistory
import mob.exchange.tech.conn.domain.models.ExchangePair
import mob.exchange.tech.conn.domain.models.margin.Account

/**
 * One currency's detail: its balance in each account, its history, its pairs, and the API key's
 * rights. Callbacks come on the main thread.
 */
interface ICurrencyDetailInteractor {

    interface AccountBalancesListener {
        fun onBalanceUpdate(account: Account, value: String)
        fun onError(error: Throwable)
    }

    interface CurrencyDetailListener {
        fun onCurrencyFetch(currency: CurrencyResponse)
        fun onTransactionHistoryUpdate(history: List<CurrencyTransactionHistory>)
        fun onExchangePairsFetch(pairs: List<ExchangePair>)
        fun onMarginEnabled(marginEnabled: Boolean)
        fun onMarginForQuoteEnabled(marginForQuoteEnabled: Boolean)
        fun onError(error: Throwable)
    }

    interface ApiRightsListener {
        fun onApiRightUpdate(apiRight: ApiRightsStateScheduler.ApiRights, state: ApiRightsStateScheduler.State)
    }

    /**
     * The id chosen here is the currency that requestData loads, so it is set before that call.
     */
    fun setCurrencyId(currencyId: String)
    fun getCurrencyShortName(): String
    fun setAccountListener(listener: AccountBalancesListener)
    fun setCurrencyListener(listener: CurrencyDetailListener)
    fun setApiRightsListener(listener: ApiRightsListener)
    fun requestData()
    fun onCleared()
}
