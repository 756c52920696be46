/*
 * Runs the withdraw screen: it reads the currency id and an optional address and amount from the
 * arguments, fills the form from cached currency, balance and accuracy data (fetching the currency
 * when it is not cached), checks the input and sends the withdraw request through App.api. The fee
 * field is 0 until setCurrencyData stores the payout fee; computeFee uses it to show what will be
 * received. onCreateView must set currencyId and accuracy before onViewCreated reads them. Static
 * qrAddress and qrPaymentId are copied into the form on each resume and then cleared, and all
 * subscriptions live in disposableBag until the view is destroyed.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.regex.Pattern

import retrofit2.HttpException

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.AppCache
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.network.rest.dto.CurrencyResponse
import mob.exchange.tech.conn.data.network.rest.dto.WithdrawResponse
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.history.HistoryFragment
import mob.exchange.tech.conn.ui.fragments.withdraw.select_currency.SelectCurrencyWithdrawFragment
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.SharedActions
import mob.exchange.tech.conn.utils.extensions.cameraAvailable
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.invisible
import mob.exchange.tech.conn.utils.extensions.showToast
import mob.exchange.tech.conn.utils.extensions.visible
import mob.exchange.tech.conn.utils.inputlistener.ZerosAndLengthInputFilter

/**
 * Form values come from arguments and cached data; the click handler reads the amount and address
 * again from the EditTexts, so the fields amount and address only seed the form.
 */
class WithdrawFragment : BaseFragmentNavigation() {

    companion object {

        /**
         * Request code that onRequestPermissionsResult checks before acting on a camera grant.
         */
        private const val MY_PERMISSIONS_CAMERA = 1

        /**
         * Decimal places used when AppCache has no accuracy for the currency; it drives every
         * rounding here and the amount input filter.
         */
        private const val DEFAULT_ACCURACY = 8

        /**
         * Being static, the value outlives any one fragment instance; empty means there is nothing
         * to fill in, and fillAddressFromQr reads it on resume.
         */
        var qrAddress: String = ""

        var qrPaymentId: String = ""

        /**
         * Both values are reset after use so a later resume does not overwrite what the user typed
         * since.
         */
        fun clearQrAddress() {
            qrAddress = ""
            qrPaymentId = ""
        }
    }

    /**
     * Set in onCreateView from the "currency" argument and read by nearly every other member.
     */
    lateinit var currencyId: String
    /**
     * A value above zero is used as the prefilled amount instead of the available balance.
     */
    var amount: Double = 0.0
    lateinit var address: String
    private val disposableBag = CompositeDisposable()
    /**
     * Payout fee in currency units; computeFee subtracts it, and the commission analytics event
     * converts it to USDT.
     */
    var fee: Double = 0.0

    /**
     * Replaced in onCreateView by the currency's entry in AppCache.withdrawCurrencyAccuracies when
     * one exists.
     */
    private var accuracy = DEFAULT_ACCURACY

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_withdraw, container, false)

        arguments?.let {
            currencyId = it["currency"]!!.toString()
            address = it["address"]?.toString() ?: ""
            amount = it["amount"]?.toString()?.toDouble() ?: 0.0
        }

        // Must run before onViewCreated, which builds the input filter and the default amount from
        // accuracy.
        AppCache.withdrawCurrencyAccuracies.get(currencyId)?.let { accuracy = it }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.back_button).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<EditText>(R.id.address_edit).setText(address)
        view.findViewById<Button>(R.id.withdraw).setOnClickListener {
            // The address is checked before the amount; each blank field shows its own snackbar
            // and stops the click.
            if(displaySnackbarIfEditTextIsEmpty(view.findViewById(R.id.address_edit), R.string.fill_withdrawal)) {
                return@setOnClickListener
            }
            if(displaySnackbarIfEditTextIsEmpty(view.findViewById(R.id.amount_edit), R.string.amount_not_a_valid)) {
                return@setOnClickListener
            }
            try {
                // Text such as "." passes the blank check but fails here; the catch below turns
                // that into a snackbar.
                val amount = view.findViewById<EditText>(R.id.amount_edit).text.toString().toDouble()
                val address = view.findViewById<EditText>(R.id.address_edit).text.toString()
                // A payment id is sent only when its row is shown and the field is not empty;
                // otherwise null is passed.
                val paymentIdShown = view.findViewById<ConstraintLayout>(R.id.payment_id_layout).visibility == View.VISIBLE
                val paymentId = if (paymentIdShown) view.findViewById<EditText>(R.id.payment_id_edit).text.toString()
                        .takeIf { it.isNotEmpty() }
                else null
                // The call runs on the io scheduler and its result comes back on the main thread,
                // where the dialog and toasts are shown.
                val request = App.api.withdrawRx(currencyId, amount, address, paymentId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            App.firebaseCrashlytics.log("Sending withdraw request. Data [Currency:$currencyId, amount:$amount, address:$address, paymentId:$paymentId]")
                        }
                // HTTP errors go to ErrorWrapper; other failures (no connection, a timeout) are
                // recorded and told with a general message.
                val disposable = request.subscribeBy(onError = {
                    when (it) {
                        is HttpException -> ErrorWrapper.onWithdrawError(this, it) {
                            SharedActions.showKeyAlert(requireContext(), R.string.locked_withdraw_key, false)
                        }
                        else -> {
                            App.firebaseCrashlytics.recordException(it)
                            showToast(R.string.withdraw_failed, true)
                        }
                    }
                },
                        onNext = {
                            AnalyticsManager.sendEvent(
                                AnalyticsManager.Event.Commission,
                                RXCache.calcEstimatedForBalanceDouble(currencyId, amount, "USDT").toString(),
                                RXCache.calcEstimatedForBalanceDouble(currencyId, fee, "USDT").toString(),
                                "WITHDRAW"
                            )
                            val currencyShortName = RXCache.currencies[currencyId]?.shortName ?: currencyId
                            onWithdraw(it, "${Formatter.amount(amount)} $currencyShortName")
                            AnalyticsManager.sendEvent(AnalyticsManager.Event.SuccessfulWithdraw)
                        })
                // The bag is cleared in onDestroyView, so a reply that arrives after the view is
                // gone is not delivered.
                disposableBag.add(disposable)

            } catch (e: Exception) {
                // What fails here is the amount's text, which does not parse.
                App.firebaseCrashlytics.recordException(e)
                Snackbar.make(view, getString(R.string.amount_not_a_valid), Snackbar.LENGTH_LONG).show()
            }
        }

        // Added before the default amount is set below, so that setText already updates the
        // receive field and the error state.
        view.findViewById<EditText>(R.id.amount_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The amount less the fee (none until setCurrencyData has set it); empty for no amount.
                if (s != null &&
                    s.isNotEmpty() &&
                    !s.isBlank()) {
                    view.findViewById<TextView>(R.id.wthdrw_receive_et).text = computeFee(s.toString())
                } else {
                    view.findViewById<TextView>(R.id.wthdrw_receive_et).text = ""
                }
                // The amount is compared with the cached available balance; if either is unknown
                // or not a number, the error is hidden and the button enabled. Example: available
                // "1.5" and typed "2" shows the error and disables the button.
                val available = RXCache.getBalance(currencyId)?.available?.toDoubleOrNull()
                val enteredAmount = s.toString().toDoubleOrNull()

                if (available != null && enteredAmount != null && enteredAmount > available) {
                    availableError(true)
                    enableButton(false)
                } else {
                    availableError(false)
                    enableButton(true)
                }
            }
        })

        view.findViewById<TextView>(R.id.tv_withdraw_currency).text = RXCache.currencies[currencyId]?.shortName
            ?: currencyId
        view.findViewById<EditText>(R.id.address_edit).setText(address)

        // The payment id row is shown only when the currency's payoutIsPaymentId is true; its
        // legend uses the currency's own name for the field or the default string.
        if (RXCache.getCurrency(currencyId)?.payoutIsPaymentId == true) {
            view.findViewById<ConstraintLayout>(R.id.payment_id_layout).visible()
            view.findViewById<TextView>(R.id.payment_id_legend).visible()
            view.findViewById<TextView>(R.id.payment_id_legend).text =
                RXCache.paymentIdNames[currencyId]?.paymentIdName ?: getString(R.string.payment_id)
        } else {
            view.findViewById<ConstraintLayout>(R.id.payment_id_layout).gone()
            view.findViewById<TextView>(R.id.payment_id_legend).gone()
        }

        // Without a cached balance, BalanceResponse(currencyId) is used, and a null available
        // falls back to "0".
        val balance = RXCache.balances[currencyId] ?: BalanceResponse(currencyId)
        // Example: an argument amount of 0.5 prefills 0.5 rounded to accuracy; with 0 the
        // available balance is prefilled instead.
        val defaultAmount = if (amount > 0) {
            Formatter.amountWithAccuracyAndRounding(amount, accuracy)
        } else {
            roundWithAccuracy(balance.available ?: "0")
        }

        // Fires the watcher above, so the receive field and the available check reflect the
        // default amount at once, though with a fee of 0 until setCurrencyData runs.
        view.findViewById<EditText>(R.id.amount_edit).setText(defaultAmount)

        // Without a camera the QR icon is hidden, not removed; it keeps its click listener.
        if (!context.cameraAvailable()) {
            view.findViewById<ImageView>(R.id.qr_fill).invisible()
        }

        val qrFill = view.findViewById<ImageView>(R.id.qr_fill)
        qrFill.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.WithdrawAddressIconClicked)
            requestPermission()
        }

        // A cached currency fills the fee and names at once; otherwise they are filled when the
        // fetch returns.
        val cachedCurrency = RXCache.currencies[currencyId]

        if (cachedCurrency != null) {
            this.setCurrencyData(cachedCurrency)
        } else {
            val request = App.api.getCurrency(currencyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The fetched currency is not added to RXCache.currencies here;
                    // setCurrencyData takes the short name computed here.
                    it.mapCurrencyName()
                    setCurrencyData(it)
                }) {
                    ErrorWrapper.onError(it)
                    showToast(R.string.withdraw_currency_failed, true)
                }
            disposableBag.add(request)
        }

        view.findViewById<LinearLayout>(R.id.textViewMarkets).setOnClickListener {
            Navigation.goForward(SelectCurrencyWithdrawFragment())
        }

        // Assigned after the default amount is set, so that text is not run through this filter;
        // assigning the array replaces any filters the field had.
        view.findViewById<EditText>(R.id.amount_edit).filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(accuracy))
        view.findViewById<EditText>(R.id.amount_edit).addTextChangedListener(
            ZerosAndLengthInputFilter(
                editText = view.findViewById<EditText>(R.id.amount_edit)
            ) {}
        )
    }

    /**
     * A disabled button is also drawn at half opacity.
     */
    private fun enableButton(isEnabled: Boolean) {
        requireView().let { view ->
            view.findViewById<Button>(R.id.withdraw).isEnabled = isEnabled
            view.findViewById<Button>(R.id.withdraw).alpha = if (isEnabled) 1f else 0.5f
        }
    }

    /**
     * Shows or hides the over-balance message and swaps the amount box between the red-bordered
     * and normal drawable.
     */
    private fun availableError(shouldShow: Boolean) {
        requireView().let { view ->
            if (shouldShow) {
                view.findViewById<TextView>(R.id.tv_withdraw_amount_error).visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.amount_layout)
                    .setBackgroundResource(R.drawable.rounded_corners_2dp_with_red_borders)
            } else {
                view.findViewById<TextView>(R.id.tv_withdraw_amount_error).visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.amount_layout)
                    .setBackgroundResource(R.drawable.rounded_corners_2dp_with_borders)
            }
        }
    }

    /**
     * Does nothing if the fragment has no activity; otherwise it runs on the UI thread, so it can
     * be called from the fetch callback too.
     */
    private fun setCurrencyData(currencyData: CurrencyResponse) {
        activity?.runOnUiThread {

            val currencyShortName = currencyData.shortName
            requireView().findViewById<TextView>(R.id.tv_withdraw_fee)?.let {
                it.text = getString(R.string.fee) + " " +
                        "${Formatter.amount(currencyData.payoutFee)} $currencyShortName"
            }
            requireView().findViewById<TextView>(R.id.wthdraw_amount_tv).text = currencyShortName
            requireView().findViewById<TextView>(R.id.wthdrw_receive_tv).text = currencyShortName
            val balance = RXCache.getBalance(currencyId)
            requireView().findViewById<TextView>(R.id.tv_withdraw_available).text =
                roundWithAccuracy(balance?.available ?: "0")
            requireView().findViewById<TextView>(R.id.tv_withdraw_available_currency).text =
                currencyShortName

            // The balance is read once here; tapping the available row fills in that value rounded
            // to accuracy, which also runs the amount watcher.
            requireView().findViewById<LinearLayout>(R.id.layout_available).setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.WithdrawMainAccountClicked)
                requireView().findViewById<EditText>(R.id.amount_edit).setText(roundWithAccuracy(balance?.available ?: "0"))
            }

            // The fee must be stored before recomputing the receive field, which the watcher may
            // have filled with a fee of 0. Example: amount "1" with payoutFee 0.1 shows 0.9.
            fee = currencyData.payoutFee
            requireView().findViewById<TextView>(R.id.wthdrw_receive_et).text =
                computeFee(requireView().findViewById<EditText>(R.id.amount_edit).text.toString())
        }
    }

    /**
     * Copies the transaction id to the clipboard and shows the success dialog; dismissing it goes
     * back from this screen.
     */
    fun onWithdraw(response: WithdrawResponse, amount: String) {
        showTransactionId(response.id)
        context?.let {
            val dialog = WithdrawSuccessDialog(context = it, amount = amount, onHistory = { dialog ->
                AnalyticsManager.sendEvent(AnalyticsManager.Event.AccountMainPaymentHistoryClicked)

                when (ApiRightsStateScheduler.paymentInformation) {
                    ApiRightsStateScheduler.State.ALLOWED -> {
                        // The dismiss listener is removed first so that dismissing after opening
                        // history does not also trigger the back navigation.
                        dialog.setOnDismissListener(null)
                        Navigation.replaceTop(HistoryFragment())
                        dialog.dismiss()
                    }
                    ApiRightsStateScheduler.State.DENIED -> {
                        SharedActions.showKeyAlert(requireContext(), R.string.locked_history_key, false)
                    }
                }
            })
            dialog.setOnDismissListener {
                activity?.onBackPressed()
            }
            dialog.show()
        }
    }

    private fun showTransactionId(transactionId: String) {
        // activity!! throws if the fragment is detached when this runs.
        val clipboard: ClipboardManager? = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("withdraw", transactionId)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Without camera permission it asks for it, or shows the rationale first; with permission it
     * opens the QR screen for the cached currency.
     */
    private fun requestPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
            != PackageManager.PERMISSION_GRANTED
        ) {

            // After a denial the reason is shown first, and its OK asks again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.CAMERA
                )
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_CAMERA
                )
            } else {
                Snackbar.make(requireView(), getString(R.string.withdraw_camera_rationale), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok) { requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_PERMISSIONS_CAMERA) }
                    .show()
            }
        } else {
            // If the currency is not in the cache, the tap does nothing.
            RXCache.getCurrency(currencyId)?.let {
                Navigation.goForward(QRWithdrawFragment.newInstance(it.fullName, it.id))
            }
        }
    }

    /** A granted camera opens the QR screen, as a tap does once it is granted. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Calling requestPermission again now finds the permission granted and takes the
        // navigation branch.
        if (requestCode == MY_PERMISSIONS_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) requestPermission()
    }

    private fun fillAddressFromQr() {
        // An empty qrAddress means there is nothing to fill in; the payment id is copied only
        // together with an address.
        if (qrAddress == "") return
        requireView().findViewById<EditText>(R.id.address_edit).setText(qrAddress)
        requireView().findViewById<EditText>(R.id.payment_id_edit).setText(qrPaymentId)
        clearQrAddress()
    }

    override fun onResume() {
        super.onResume()
        fillAddressFromQr()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but keeps the bag usable, so a view recreated from the
        // back stack can add new ones.
        disposableBag.clear()
    }

    /**
     * Returns the amount less the fee, rounded to accuracy, or "0" when the text is not a number
     * or the result is not above zero. Example: "1.5" with fee 0.1 gives 1.4, and "0.05" gives
     * "0".
     */
    private fun computeFee(amount: String): String {
        // The fee goes through toString so that BigDecimal gets its short decimal form, not the
        // binary expansion of the double.
        val amount = amount.toBigDecimalOrNull()?.subtract(BigDecimal(fee.toString()))

        return if (amount != null && amount > BigDecimal.ZERO) {
            roundWithAccuracy(amount)
        } else {
            "0"
        }
    }

    /**
     * Returns true when the field is blank or whitespace and shows an indefinite snackbar that its
     * Ok dismisses; the snackbar is skipped if there is no view.
     */
    private fun displaySnackbarIfEditTextIsEmpty(editText: EditText, message: Int): Boolean {
        return if (editText.text.isNullOrBlank()) {
            view?.let {
                val snackbar = Snackbar.make(it, getString(message), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Ok", View.OnClickListener {
                    snackbar.dismiss();
                });
                snackbar.show();
            }
            true
        } else {
            false
        }
    }

    /**
     * Both overloads format with the current accuracy, so they follow any value taken from
     * AppCache.
     */
    private fun roundWithAccuracy(value: String): String {
        return Formatter.amountWithAccuracyAndRounding(value, accuracy)
    }

    private fun roundWithAccuracy(value: BigDecimal): String {
        return Formatter.amountWithAccuracyAndRounding(value, accuracy)
    }

    /**
     * Limits the amount field to digits with at most digitsAfterZero places after one decimal
     * point.
     */
    class DecimalDigitsInputFilter(digitsAfterZero: Int) : InputFilter {
        private val mPattern: Pattern

        init {
            mPattern =
                if (digitsAfterZero <= 0) {
                    Pattern.compile("[0-9]*")
                } else {
                    // Example with 2 places: "12", "12." and "12.34" match, while "12.345" and
                    // "1.2.3" do not; with 0 or fewer places only digits match.
                    Pattern.compile("[0-9]+((\\.[0-9]{0,$digitsAfterZero})?)")
                }
        }

        // Input placed after an existing decimal point, or bringing one, is checked against the
        // pattern
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Edits at or before an existing dot, and any edit while there is no dot, pass
            // unchecked (null keeps the source as typed) unless they bring a dot. The others are
            // matched as the text would read after them, with a "0" in front so that ".5" (which
            // the zeros watcher makes "0.5") passes; "" rejects the insertion.
            val dotPos = dest.indexOf('.')
            return if ((dotPos == -1 || dstart <= dotPos) && !source.contains('.')) {
                null
            } else if (!mPattern.matcher("0" + dest.replaceRange(dstart, dend, source)).matches()) {
                ""
            } else null
        }
    }

}
