package mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin

import androidx.annotation.LayoutRes
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.BuySellFragment

/**
 * The order form of margin and futures trading: the same fields, sized by the buying power at the
 * account's leverage.
 */
open class MarginBuySellFragment(@LayoutRes layoutId: Int) : BuySellFragment(layoutId)
