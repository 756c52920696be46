/*
 * Hosts the order form and wires it both ways to BuySellViewModel. Each EditText is bound so that
 * values computed by the view model flow in and the user's typing flows out. Buttons pass on the
 * side, order type and percent choices, and observers draw the order button, balance, fee and
 * messages. The view model is set up once from the arguments in onCreate, then started in onStart
 * and stopped in onStop. The writing flag, shared by all bound fields, keeps a value the form
 * writes itself from being sent back as typing.
 */
package mob.exchange.tech.conn.ui.fragments.trades.buy_sell

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.di.BuySellViewModelTag
import mob.exchange.tech.conn.ui.fragments.trades.buy_sell.margin.FeeBottomSheetDialog
import mob.exchange.tech.conn.utils.extensions.color
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named

/**
 * The buy/sell form of a pair (arguments "currency" and "side"): side, limit or market, price,
 * amount, total, the % buttons, the fee and the order button.
 */
open class BuySellFragment(@LayoutRes layoutId: Int = R.layout.fragment_buy_sell) : Fragment(layoutId) {

    /**
     * Resolved through the SPOT qualifier; it is open so a subclass can supply another view model.
     */
    open val viewModel: BuySellViewModel by viewModel(named(BuySellViewModelTag.SPOT.value))

    /** True while the form writes a computed value into a field, so it is not taken as typing. */
    private var writing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup runs only on first creation. BTCUSDT and the buy side are used when the arguments
        // lack them.
        if (savedInstanceState == null) {
            viewModel.setup(requireArguments().getString("currency", "BTCUSDT"), requireArguments().getBoolean("side", true))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val price = view.findViewById<EditText>(R.id.etPrice)
        val amount = view.findViewById<EditText>(R.id.etAmount)
        val total = view.findViewById<EditText>(R.id.etTotal)
        // Price, amount and total are computed from one another, so typing in one field writes the
        // other two back through their LiveData.
        bind(price, viewModel.price, viewModel::setPrice)
        bind(amount, viewModel.amount, viewModel::setAmount)
        bind(total, viewModel.total, viewModel::setTotal)

        view.findViewById<View>(R.id.btnBuy).setOnClickListener { viewModel.setSide(true) }
        view.findViewById<View>(R.id.btnSell).setOnClickListener { viewModel.setSide(false) }
        view.findViewById<View>(R.id.btnLimit).setOnClickListener { viewModel.setMarket(false) }
        view.findViewById<View>(R.id.btnMarket).setOnClickListener { viewModel.setMarket(true) }
        mapOf(R.id.btn25 to 25, R.id.btn50 to 50, R.id.btn75 to 75, R.id.btn100 to 100).forEach { (id, percent) ->
            view.findViewById<View>(id).setOnClickListener { viewModel.setPercent(percent) }
        }

        val placeOrder = view.findViewById<TextView>(R.id.btnPlaceOrder)
        // Read once when the view is made; if it is null, the button and the fee show an empty
        // currency name.
        val symbol = viewModel.getSymbol()
        // Buy shows buy_currency on the positive color, and sell shows sell_currency on the
        // negative one, both with the base currency name.
        viewModel.isBuy.observe(viewLifecycleOwner) { buy ->
            placeOrder.text = getString(if (buy) R.string.buy_currency else R.string.sell_currency, symbol?.baseCurrencyName.orEmpty())
            placeOrder.setBackgroundColor(requireContext().color(if (buy) R.color.positive else R.color.negative))
        }
        // The price field is disabled while market is chosen and enabled again for limit.
        viewModel.isMarket.observe(viewLifecycleOwner) { price.isEnabled = !it }
        // The button is disabled while an order is in flight, on top of placeOrder's own guard
        // against a second send.
        viewModel.inProgress.observe(viewLifecycleOwner) { placeOrder.isEnabled = !it }
        placeOrder.setOnClickListener { viewModel.placeOrder() }

        val balance = view.findViewById<TextView>(R.id.tvAvailable)
        viewModel.balance.observe(viewLifecycleOwner) { (available, currency) ->
            balance.text = getString(R.string.available_balance, available, currency)
        }
        val fee = view.findViewById<TextView>(R.id.tvFee)
        // Pairs are (percent, amount); an empty amount is shown as "0", with the symbol's fee
        // currency.
        viewModel.takerFee.observe(viewLifecycleOwner) { (percent, value) ->
            fee.text = getString(R.string.fee_value, value.ifEmpty { "0" }, symbol?.feeCurrencyId.orEmpty(), percent)
        }
        fee.setOnClickListener {
            // The taker pair is always shown. The maker pair is blanked to ("", "") for market
            // orders or when no maker fee has arrived. getInstance takes the amount before the
            // percent, so second and first are swapped.
            val taker = viewModel.takerFee.value ?: ("" to "")
            val maker = viewModel.makerFee.value?.takeIf { viewModel.isMarket.value != true } ?: ("" to "")
            FeeBottomSheetDialog.getInstance(taker.second, taker.first, maker.second, maker.first, symbol?.feeCurrencyId.orEmpty())
                .show(childFragmentManager, "FeeBottomSheetDialog")
        }

        val message = view.findViewById<TextView>(R.id.tvOrderMessage)
        // Errors and placed orders write the same message line, so the latest event wins.
        viewModel.error.observe(viewLifecycleOwner) { message.text = it.value }
        viewModel.orderPlaced.observe(viewLifecycleOwner) {
            message.text = getString(R.string.order_placed, it.value.status.string)
        }
    }

    override fun onStart() {
        super.onStart()
        // The view model is subscribed to the interactor only between onStart and onStop.
        viewModel.start()
    }

    override fun onStop() {
        viewModel.stop()
        super.onStop()
    }

    private fun bind(field: EditText, value: LiveData<String>, onTyped: (String) -> Unit) {
        value.observe(viewLifecycleOwner) {
            // Equal text is skipped, so a field the user is typing in is not rewritten with the
            // value it just produced, which would also reset its cursor.
            if (field.text.toString() == it) return@observe
            // doAfterTextChanged fires during setText. Without this flag, every computed value
            // would be sent back as typing and recomputed again.
            writing = true
            field.setText(it)
            writing = false
        }
        // Only user edits reach the view model; a programmatic write is filtered out by writing.
        field.doAfterTextChanged { if (!writing) onTyped(it.toString()) }
    }
}
