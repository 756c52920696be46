/*
 * The caller subscribes with a symbol, a direction and an account type, then feeds the typed
 * amount through setAmount and receives previews in onStateUpdate. transfer sends a previewed
 * state and answers through onTransferSuccess or onTransferError.
 */
package mob.exchange.tech.conn.domain.interactors.margin.trasnfer

import mob.exchange.tech.conn.ui.fragments.margin.transfer.MarginAccountType
import mob.exchange.tech.conn.ui.fragments.margin.transfer.TransferMarginState

/**
 * Moving funds into ([subscribe]'s isPlus) or out of a symbol's isolated margin, with a preview of
 * what the amount does.
 */
interface ITransferMarginInteractor {
    fun subscribe(listener: Listener, symbol: String, isPlus: Boolean, type: MarginAccountType)
    fun unsubscribe()
    fun setAmount(amount: String)
    fun transfer(state: TransferMarginState)

    interface Listener {
        fun onStateUpdate(state: TransferMarginState)
        fun onTransferSuccess()
        fun onTransferError()
    }
}
