/*
 * Shows the deposit screen for one currency, named with an offline flag in the fragment arguments,
 * and picks one of three states: a blocked-currency panel, an offline panel or the normal deposit
 * content. In the normal state, cached currency metadata in RXCache decides whether an address is
 * requested and whether a payment id section is shown. REST calls run on the io scheduler and are
 * delivered on the main thread, where hideLoading and then onDepositAddress fill in the address,
 * the payment id and the QR code. Every subscription goes into one CompositeDisposable, which is
 * cleared in onStop and disposed in onDestroy; onStart asks again when the spinner was left
 * showing. depositInfo keeps the last response for the share action.
 */
package mob.exchange.tech.conn.ui.fragments.deposit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import mob.exchange.tech.conn.BuildConfig
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.network.rest.dto.DepositResponse
import mob.exchange.tech.conn.data.network.sockets.datasource.NetworkBroadcast
import mob.exchange.tech.conn.domain.common.blockedDepositCurrencies
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.account.AccountFragment
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.ErrorWrapper
import mob.exchange.tech.conn.utils.Utils
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.invisible
import mob.exchange.tech.conn.utils.extensions.visible

class DepositFragment : BaseFragmentNavigation() {

    /**
     * Set in onCreateView from the arguments, before any view callback reads it; a missing
     * argument gives an empty code, so every RXCache lookup misses and the title shows an empty
     * string.
     */
    private lateinit var currency: String

    /**
     * Last address response, from either the initial request or a newly created address; it stays
     * null until one arrives, and until then the share button does nothing.
     */
    private var depositInfo: DepositResponse? = null

    /**
     * When true, onViewCreated shows the offline panel instead of the deposit content, and no
     * click listeners or requests are set up.
     */
    private var offline = false

    /**
     * One Toast is created on first use and reused, so repeated copy taps change the text of the
     * same toast instead of stacking new ones.
     */
    private val toast by lazy { Toast.makeText(context, "", Toast.LENGTH_LONG) }
    /**
     * Holds the address requests; clear in onStop keeps it usable, while dispose in onDestroy
     * makes any later add dispose the new subscription at once.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = inflater.inflate(R.layout.fragment_deposit, container, false)
        // Arguments are read here, so currency and offline are already set when onViewCreated
        // runs.
        currency = arguments?.getString("currency", "") ?: ""
        offline = arguments?.getBoolean("offline", false) ?: false
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Falls back to the raw code when the currency is not cached, for example when the short
        // name is not loaded yet.
        requireView().findViewById<TextView>(R.id.tv_deposit_currency).text =
            RXCache.currencies[currency]?.shortName ?: currency

        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        // The back and title listeners are attached before the blocked check, so they still work
        // on the blocked panel.
        requireView().findViewById<LinearLayout>(R.id.layout_title).setOnClickListener {
            Navigation.goForward(SelectDepositCurrencyFragment())
        }


        // The blocked check comes before every other setup and returns early, so a blocked
        // currency gets no address request and no listeners on the deposit content.
        if (currency.lowercase() in blockedDepositCurrencies) {
            showBlockedDepositFrame()
            return
        }

        // The freewallet entry follows a build flag; showBlockedDepositFrame hides it again
        // whatever the flag is.
        requireView().findViewById<FrameLayout>(R.id.layout_deposit_freewallet).visibility =
            if (BuildConfig.FREEWALLET_INTEGRATION) View.VISIBLE else View.GONE

        // In the offline state the deposit content stays in its layout default and getDepositInfo
        // is never called, so no address is requested.
        if (offline) {
            showOfflineFrame()
        } else {
            requireView().findViewById<ScrollView>(R.id.deposit_content).visible()
            initClickListener()
            getDepositInfo()
        }
    }

    override fun onStart() {
        super.onStart()
        // A request that onStop cancelled left the loading state with nothing in flight: the
        // addresses are asked for again, the newest first.
        if (compositeDisposable.size() == 0 && requireView().findViewById<ProgressBar>(R.id.pb_image).visibility == View.VISIBLE) getDepositAddress()
    }

    override fun onStop() {
        // Clearing cancels an in-flight request but keeps the container usable; onStart asks
        // again when the fragment returns from stop.
        compositeDisposable.clear()
        super.onStop()
    }

    override fun onDestroy() {
        // dispose, unlike clear in onStop, ends the container for good; it runs once, as the
        // fragment is destroyed.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Spinners replace the QR image, the address and the payment id groups; onStart reads the
     * pb_image visibility set here to tell whether a cancelled request should be repeated.
     */
    private fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.pb_image).visible()
        requireView().findViewById<ImageView>(R.id.qr_image).gone()
        requireView().findViewById<Group>(R.id.group_deposit_address).invisible()
        requireView().findViewById<ProgressBar>(R.id.pb_deposit_address).visible()
        requireView().findViewById<Group>(R.id.group_deposit_peyment_id).invisible()
        requireView().findViewById<ProgressBar>(R.id.pb_deposit_peyment_id).visible()
        requireView().findViewById<TextView>(R.id.tv_deposit_address).gone()
    }

    private fun showOfflineFrame() {
        requireView().findViewById<ConstraintLayout>(R.id.offline_state).visible()
        requireView().findViewById<Button>(R.id.btn_withdraw_to_account).setOnClickListener {
            Navigation.setActiveFlow(FlowTag.ACCOUNT, AccountFragment())
        }

        val systemStatusURLStr = context?.getString(R.string.url_system_monitoring_generated)
        // With no status URL configured, the referral text is hidden and the span setup is
        // skipped, while the withdraw button above stays wired.
        if (systemStatusURLStr.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.open_system_monitor).gone()
            return
        }
        // Opens the system monitoring page when the highlighted part of the text is tapped
        val systemStatusLink = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(systemStatusURLStr)))
            }
        }

        val clickableText = getString(R.string.deposits_refer_2)
        val mainText = getString(R.string.deposits_refer_1)
        val endText = getString(R.string.deposits_refer_3)
        val fullText = "$mainText $clickableText $endText"
        // indexOf finds the first occurrence, so the span lands on the first copy of the link
        // text. For example, a 10-character mainText puts start at 11, one past the joining space,
        // and end at 11 plus the link text length.
        val start = fullText.indexOf(clickableText)
        val end = start + clickableText.length

        // LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the span
        // is drawn but inert.
        requireView().findViewById<AppCompatTextView>(R.id.open_system_monitor).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<AppCompatTextView>(R.id.open_system_monitor).apply {
            val spannable = SpannableString(fullText)
            spannable.setSpan(
                systemStatusLink,
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            text = spannable
        }
    }

    private fun showBlockedDepositFrame() {
        // The home page URL is only formatted into the explanation text; the button below opens a
        // different URL resource.
        val urlString = getString(R.string.url_home_page_generated)

        requireView().findViewById<TextView>(R.id.tvBlockedDeposit)
            .text = (getString(R.string.blocked_deposit, urlString))

        requireView().findViewById<FrameLayout>(R.id.btnGoToWeb).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            val urlString = getString(R.string.url_fiat_instuction_generated)
            intent.data = Uri.parse(urlString)
            requireContext().startActivity(intent)
        }

        // The blocked container replaces both the scrollable content and the freewallet entry.
        requireView().findViewById<FrameLayout>(R.id.containerBlockedDeposit).visible()
        requireView().findViewById<ScrollView>(R.id.deposit_content).gone()
        requireView().findViewById<FrameLayout>(R.id.layout_deposit_freewallet).gone()
    }

    /**
     * Mirrors showLoading exactly; onDepositAddress runs right after it on success and may hide
     * the address again, so its choice wins.
     */
    fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.pb_image).gone()
        requireView().findViewById<ImageView>(R.id.qr_image).visible()
        requireView().findViewById<Group>(R.id.group_deposit_address).visible()
        requireView().findViewById<ProgressBar>(R.id.pb_deposit_address).gone()
        requireView().findViewById<Group>(R.id.group_deposit_peyment_id).visible()
        requireView().findViewById<ProgressBar>(R.id.pb_deposit_peyment_id).gone()
        requireView().findViewById<TextView>(R.id.tv_deposit_address).visible()
    }

    /**
     * Nothing happens when the currency is missing from RXCache: no request, no payment id
     * section. An address is requested only when payinEnabled is set, while the payment id section
     * depends on payinPaymentId alone.
     */
    private fun getDepositInfo() {
        RXCache.currencies[currency]?.let {
            if (it.payinEnabled) getDepositAddress()
            if (it.payinPaymentId) {
                // The payment id label uses the per-currency name from the cache, else the English
                // payment id string, and the same name is used in the warning and in the label.
                val paymentIdName = RXCache.paymentIdNames[currency]?.paymentIdName ?: Utils.getStringByLocale(context, R.string.payment_id, "en")
                requireView().findViewById<TextView>(R.id.tv_deposit_warning_destination_tag).visible()
                requireView().findViewById<TextView>(R.id.tv_deposit_warning_destination_tag).text =
                    getString(R.string.deposits_without_payment_id_will_be_lost, paymentIdName)
                requireView().findViewById<ConstraintLayout>(R.id.layout_deposit_destination_tag).visible()
                requireView().findViewById<TextView>(R.id.tv_deposit_payment_id_label).text = paymentIdName
            } else {
                // Without a payment id the address is shown straight away, and the button is
                // labelled Copy rather than Show.
                requireView().findViewById<ConstraintLayout>(R.id.layout_deposit_destination_tag).gone()
                requireView().findViewById<TextView>(R.id.tv_deposit_address).visible()
                requireView().findViewById<Button>(R.id.btn_deposit_copy_show_address).text = getString(R.string.copy)
            }
        }
    }

    /**
     * The loading state is shown before subscribing, so the spinners stay visible until onError or
     * onNext hides them.
     */
    private fun getDepositAddress() {
        showLoading()
        val request = App.api.getDepositAddress(currency)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // On error the message is shown only when NetworkBroadcast reports a connection; false or
        // null ends silently with the loading hidden. On success only the first element of the
        // returned list is used.
        compositeDisposable.add(
            request.subscribeBy(
                onError = {
                    hideLoading()
                    if (NetworkBroadcast.isConnected() == true) {
                        // this is passed so the wrapper can act on the fragment.
                        ErrorWrapper.onDepositError(this, it)
                    }
                },
                onComplete = {},
                onNext = {
                    hideLoading()
                    onDepositAddress(it.first())
                }
            )
        )
    }

    private fun initClickListener() {
        requireView().findViewById<Button>(R.id.btn_deposit_copy_show_address).setOnClickListener {
            // The button has two roles: while the address is hidden, a tap reveals it and relabels
            // the button Copy; once it is shown, each tap copies the displayed text.
            if (requireView().findViewById<TextView>(R.id.tv_deposit_address).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.tv_deposit_address).visible()
                requireView().findViewById<Button>(R.id.btn_deposit_copy_show_address).text = getString(R.string.copy)
            } else {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.AccountDepositCopyClicked)
                val clipboard: ClipboardManager? = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                toast.setText(getString(R.string.address_copied))
                val clip = ClipData.newPlainText("deposit_address", requireView().findViewById<TextView>(R.id.tv_deposit_address).text)
                clipboard?.setPrimaryClip(clip)
                toast.show()
            }
        }
        requireView().findViewById<Button>(R.id.btn_deposit_copy_payment_id).setOnClickListener {
            val clipboard: ClipboardManager? = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            toast.setText(getString(R.string.copied_to_clipboard, requireView().findViewById<TextView>(R.id.tv_deposit_payment_id_label).text))
            val clip = ClipData.newPlainText("deposit_payment_id", requireView().findViewById<TextView>(R.id.tv_deposit_payment_id).text)
            clipboard?.setPrimaryClip(clip)
            toast.show()
        }
        requireView().findViewById<TextView>(R.id.btn_deposit_create_new).setOnClickListener {
            showLoading()
            val request = App.api.newDepositAddress(currency)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // Unlike the initial request, newDepositAddress emits a single response, and the error
            // is shown with no connectivity check; if onStop cancels it, onStart asks through
            // getDepositAddress instead.
            compositeDisposable.add(
                request.subscribeBy(
                    onError = {
                        hideLoading()
                        requireView().findViewById<TextView>(R.id.btn_deposit_create_new).isClickable = true
                        ErrorWrapper.onDepositError(this, it)
                    },
                    onComplete = {},
                    onNext = {
                        hideLoading()
                        onDepositAddress(it)
                    }
                )
            )
            // The button stays unclickable until the request ends: onDepositAddress or the error
            // path re-enables it.
            requireView().findViewById<TextView>(R.id.btn_deposit_create_new)?.isClickable = false
        }
        requireView().findViewById<TextView>(R.id.btn_deposit_share).setOnClickListener {
            // Shares the last received address and, where it applies, the payment id through the
            // system chooser.
            depositInfo?.let {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.AccountDepositShareClicked)
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                val shareText = StringBuilder()
                // If the currency is not in the cache, the shared text stays empty while the
                // chooser still opens.
                RXCache.getCurrency(currency)?.let { currency ->
                    shareText.append(getString(R.string.address)).append(" - ").append(it.address)
                    // The payment id line is added only when the currency uses one and the
                    // response carries one, giving text like "<address label> - <address>"
                    // followed by "<payment id name> - <payment id>" on the next line.
                    if (currency.payinPaymentId && it.paymentId != null) {
                        val paymentIdName = RXCache.paymentIdNames[this@DepositFragment.currency]?.paymentIdName ?: Utils.getStringByLocale(context, R.string.payment_id, "en")
                        shareText.append("\n").append(paymentIdName).append(" - ").append(it.paymentId)
                    }
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString())
                startActivity(Intent.createChooser(sendIntent, "Share via"))
            }
        }

        // context may be null when the fragment is detached; then no browser is started.
        requireView().findViewById<FrameLayout>(R.id.layout_deposit_freewallet).setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(context?.getString(R.string.freewallet_url)))
            context?.startActivity(browserIntent)
        }
    }

    fun onDepositAddress(deposit: DepositResponse) {
        depositInfo = deposit
        // A null currency entry takes the else branch, so the address is hidden behind Show just
        // as for a currency with a payment id.
        if (RXCache.currencies[currency]?.payinPaymentId == false) {
            requireView().findViewById<TextView>(R.id.tv_deposit_address).visible()
            requireView().findViewById<Button>(R.id.btn_deposit_copy_show_address).text = getString(R.string.copy)
        } else {
            requireView().findViewById<TextView>(R.id.tv_deposit_address).gone()
            requireView().findViewById<Button>(R.id.btn_deposit_copy_show_address).text = getString(R.string.show)
        }
        // The text is set in both branches, so a later Show tap reveals the value from this
        // response.
        requireView().findViewById<TextView>(R.id.tv_deposit_address).text = deposit.address
        requireView().findViewById<TextView>(R.id.tv_deposit_payment_id).text = deposit.paymentId
        // Re-enables the create-new button that its click handler disabled.
        requireView().findViewById<TextView>(R.id.btn_deposit_create_new).isClickable = true
        showQr(deposit)
    }

    private fun showQr(deposit: DepositResponse) {
        // When the currency or its full name is not cached, the function returns and no QR image
        // is set.
        val currencyNameDetail = RXCache.getCurrency(currency)?.fullName?.lowercase(Locale.getDefault()) ?: return
        val address = deposit.address
        val paymentId = deposit.paymentId
        // The QR payload is the lowercased full name, a colon and the address; for a name "coin"
        // and address "A1" it is "coin:A1".
        var qrText = "$currencyNameDetail:$address"
        // The escaped dollar sign is a literal character, so a payment id "7" turns the example
        // into "coin:A1$paymentid=7".
        if (paymentId != null) qrText += "\$paymentid=$paymentId"
        // No bundle is passed, and 300 is the QR dimension given to the encoder.
        val qrgEncoder = QRGEncoder(qrText, null, QRGContents.Type.TEXT, 300)
        val qrBits = qrgEncoder.encodeAsBitmap()
        requireView().findViewById<ImageView>(R.id.qr_image).setImageBitmap(qrBits)
        requireView().findViewById<FrameLayout>(R.id.qr_image_background).visibility = View.VISIBLE
    }
}
