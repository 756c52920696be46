/*
 * Declares the contract for watching and changing a margin account's leverage. The caller sets the
 * listener, account type and symbol, subscribes, then changes leverage. Account updates arrive
 * through Listener until unsubscribe.
 */
package mob.exchange.tech.conn.domain.interactors.margin.leverage

import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account
import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType

interface ILeverageInteractor {
    fun setListener(listener: Listener?)
    fun setType(type: MarginAccountType)
    fun setSymbolId(symbolId: String)
    fun subscribe()
    fun unsubscribe()
    fun changeLeverage(leverage: Int)
    /**
     * Takes the symbol as an argument rather than using the one given to setSymbolId.
     */
    fun changeLeverage(symbolId: String, leverage: Int)

    interface Listener {
        /** The account, or null when an update answered without one. */
        fun onMarginAccountUpdate(account: Account?)
    }
}
