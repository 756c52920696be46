/*
 * Shows that withdrawals of one currency are blocked, with the support e-mail turned into a
 * tappable link. The "currency" argument, or an empty string when it is missing, is looked up in
 * RXCache, and the upper-cased short name is shown, or an empty string if the lookup fails. That
 * name and the support address are formatted into the message. A ClickableSpan then covers the
 * link range and opens a mail chooser. The base onViewCreated runs last, after the text and
 * listeners are set.
 */
package mob.exchange.tech.conn.ui.fragments.withdraw

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.utils.extensions.color
import mob.exchange.tech.conn.utils.extensions.visible

class DisabledWithdrawFragment : BaseFragmentNavigation(R.layout.fragment_disabled_withdraw)  {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val currency = arguments?.getString("currency") ?: ""
        val currencyShortName = RXCache.getCurrency(currency)?.shortName.orEmpty().uppercase()
        view.findViewById<TextView>(R.id.tvWithdrawCurrency).text = currencyShortName
        view.findViewById<AppCompatImageView>(R.id.btnBack).setOnClickListener {
            Navigation.goBack()
        }
        val supportEmail = getString(R.string.support_email_generated)
        val disableWithdrawText = getString(R.string.blocked_withdraw, currencyShortName, supportEmail)
        // requireView() returns the same view passed in here, because onCreateView has already
        // returned it.
        val textViewTitle = requireView().findViewById<TextView>(R.id.tvBlockWithdraw)
        val spannable = SpannableString(disableWithdrawText)
        // The link runs from the support e-mail to the end of the text (whole text if the e-mail is absent)
        val start = disableWithdrawText.indexOf(supportEmail).let { if (it == -1) 0 else it }
        // With a 60-character message whose e-mail starts at 40, the span covers 40..60.
        val end = disableWithdrawText.length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // e-mail addresses.
                    data = Uri.parse("mailto:" + supportEmail)
                }
                startActivity(Intent.createChooser(intent,
                    getString(R.string.contact_support)))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.apply {
                    // The link is drawn in the primary colour with no underline, unlike a default
                    // link.
                    isUnderlineText = false
                    color = requireContext().color(R.color.primary)
                }
            }
        }
        // Inclusive flags let text typed at either edge join the span; here the text is only set,
        // never edited.
        spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        textViewTitle.text = spannable
        // Without LinkMovementMethod, taps never reach the ClickableSpan's onClick.
        requireView().findViewById<TextView>(R.id.tvBlockWithdraw).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tvBlockWithdraw).visible()
        super.onViewCreated(view, savedInstanceState)
    }

}
