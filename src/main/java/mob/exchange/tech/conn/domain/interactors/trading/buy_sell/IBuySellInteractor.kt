/*
 * Defines the order form's contract. setup chooses the symbol and the side, and subscribe attaches
 * a listener. The setters for price, amount, total and percent feed the form, and the recalculated
 * values are reported back through BuySellListener until unsubscribe.
 */
package mob.exchange.tech.conn.domain.interactors.trading.buy_sell

import mob.exchange.tech.conn.data.network.rest.dto.SymbolResponse

/**
 * The order form's arithmetic: price, amount, total, fees and the share of the balance.
 */
interface IBuySellInteractor {

    fun setup(symbolId: String, isBuyOperation: Boolean)
    fun changeSide(isBuyOperation: Boolean)
    fun getSymbol(): SymbolResponse?
    fun subscribe(listener: BuySellListener)
    fun unsubscribe()
    fun reset()
    fun setMarketType(isMarket: Boolean)
    fun setLimitPrice(price: String)
    fun getCurrentPrice(): String
    fun setAmount(amount: String)
    fun getAmount(): String
    fun setTotal(total: String)
    fun getTotal(): String
    /**
     * The percent is a share of the available balance that onBalanceChanged reports.
     */
    fun setPercent(percent: Int)
    /**
     * Can be null, in which case no percent is selected.
     */
    fun getPercent(): Int?
    fun getMarketPrice(): String

    interface BuySellListener {
        fun onPercentChanged(percent: Int?)
        fun onAmountChanged(amount: String)
        fun onTotalChanged(total: String)
        fun onTakerFeeChange(percent: String, amount: String)
        fun onMakerFeeChanged(percent: String, amount: String)
        fun onPriceChanged(price: String)
        fun onError(error: Throwable)

        /**
         * The available balance that the percent buttons share out, in its currency.
         */
        fun onBalanceChanged(balance: String, currency: String) {}
    }
}
