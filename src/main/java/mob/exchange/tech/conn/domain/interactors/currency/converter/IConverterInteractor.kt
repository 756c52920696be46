/*
 * Declares the currency converter's contract. A caller registers the three listeners and picks the
 * source currency with setCurrencies. It then calls requestData, which starts that currency's
 * balance and the API key's rights, and calls convert. Balances, rights and conversion outcomes
 * come back through their own listeners, and onCleared ends the work.
 */
package mob.exchange.tech.conn.domain.interactors.currency.converter

import java.math.BigDecimal
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler

/**
 * Converts one currency of the main account into another. Callbacks come on the main thread.
 */
interface IConverterInteractor {

    interface AccountBalancesListener {
        fun onBalanceUpdate(symbol: String, value: String)
    }

    interface ApiRightsListener {
        fun onApiRightUpdate(apiRight: ApiRightsStateScheduler.ApiRights, state: ApiRightsStateScheduler.State)
    }

    interface ConvertListener {
        fun onConvert(fromSymbol: String, toSymbol: String, value: String)
        fun onError(error: Throwable)
    }

    fun setAccountListener(listener: AccountBalancesListener)
    fun setApiRightsListener(listener: ApiRightsListener)
    fun setConvertListener(listener: ConvertListener)

    /** The smallest amount of [currency] that can be moved, such as 0.000001. */
    fun getPrecisionTransfer(currency: String): BigDecimal

    /** The currency converted from. */
    fun setCurrencies(symbol: String)

    /** Starts the balance of the currency converted from, and the API key's rights. */
    fun requestData()

    /**
     * The amount is passed as typed text; the outcome arrives at ConvertListener, through
     * onConvert on success or onError on failure.
     */
    fun convert(toCurrency: String, amount: String)
    fun onCleared()
}
