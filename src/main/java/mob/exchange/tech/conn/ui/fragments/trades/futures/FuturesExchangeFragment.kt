package mob.exchange.tech.conn.ui.fragments.trades.futures

import android.os.Bundle
import android.view.View
import android.widget.TextView
import java.math.BigDecimal
import java.math.RoundingMode
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.network.sockets.dto.response.trade.Ticker
import mob.exchange.tech.conn.domain.interactors.trading.exchange.IExchangeInteractor
import mob.exchange.tech.conn.domain.models.margin.MarginPair
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.extensions.color
import org.koin.android.ext.android.inject

/**
 * The futures page of the trading screen (argument "symbol", a perpetual): its price and change
 * and the derivatives balance.
 */
class FuturesExchangeFragment : BaseFragmentNavigation(R.layout.fragment_futures_exchange), IExchangeInteractor.ExchangeListener {

    private val interactor: IExchangeInteractor by inject()
    private val symbolId by lazy { requireArguments().getString(SYMBOL, "BTCUSDT_PERP") }
    private var listening = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        interactor.setSymbol(symbolId)
        view.findViewById<TextView>(R.id.tvFuturesSymbol).text =
            interactor.getSymbol()?.let { "${it.baseCurrencyName}/${it.quoteCurrencyName}" } ?: symbolId
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible && !listening) {
            interactor.setListener(this)
            interactor.startListeningDerivatives()
        } else if (!visible && listening) {
            interactor.setListener(null)
            interactor.stopListening()
        }
        listening = visible
    }

    override fun onPriceChanged(currentPrice: Double, priceChanging: Double) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tvFuturesPrice).text = formatPrice(currentPrice)
        view.findViewById<TextView>(R.id.tvFuturesChange).apply {
            text = String.format("%+.2f%%", priceChanging)
            setTextColor(requireContext().color(if (priceChanging >= 0) R.color.positive else R.color.negative))
        }
    }

    override fun onDerivativesBalanceUpdate(balance: Double) {
        view?.findViewById<TextView>(R.id.tvFuturesBalance)?.text =
            getString(R.string.available_balance, formatPrice(balance), interactor.getSymbol()?.quoteCurrencyName.orEmpty())
    }

    override fun onMarginPairUpdate(pair: MarginPair) = Unit
    override fun onTradingBalanceUpdate(balance: Double) = Unit
    override fun onPositionOpened(isOpen: Boolean) = Unit
    override fun onTick(ticker: Ticker) = Unit
    override fun onError(error: Throwable) {
        ErrorWrapper.onError(error, "Futures")
    }

    companion object {
        private const val SYMBOL = "symbol"

        fun newInstance(symbolId: String) = FuturesExchangeFragment().apply {
            arguments = Bundle().apply { putString(SYMBOL, symbolId) }
        }

        /**
         * Two decimals from 1 up, else up to eight without trailing zeros: 30005.25 → "30005.25",
         * 0.00012300 → "0.000123".
         */
        fun formatPrice(price: Double): String {
            val value = BigDecimal(price.toString())
            return if (value.abs() >= BigDecimal.ONE) value.setScale(2, RoundingMode.HALF_UP).toPlainString()
            else value.setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        }
    }
}
