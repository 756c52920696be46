package mob.exchange.tech.conn.ui.fragments.margin.transfer

import mob.exchange.tech.conn.data.network.rest.dto.ConfigResponse
import mob.exchange.tech.conn.domain.models.common.single_event.Action
import mob.exchange.tech.conn.domain.models.margin.MarginBalance

/**
 * The margin transfer form: the account's [balance] and the symbol's margin, the amount, and the
 * buying power, liquidation price and risk now and after the transfer ([liqPriceIncrease] and
 * [riskIncrease] null when unchanged). [error] and [amountNotValid] are told once.
 */
data class TransferMarginState(
    val baseCurrency: String,
    val quoteCurrency: String,
    val balance: String,
    val marginBalance: MarginBalance?,
    val config: ConfigResponse?,
    val amountToTransfer: String,
    val currentPower: String,
    val expectedPower: String,
    val currentLiqPrice: String,
    val expectedLiqPrice: String,
    val liqPriceIncrease: Boolean?,
    val currentRisk: String,
    val expectedRisk: String,
    val riskIncrease: Boolean?,
    val error: Action = Action(false),
    val amountNotValid: Action = Action(false)
)
