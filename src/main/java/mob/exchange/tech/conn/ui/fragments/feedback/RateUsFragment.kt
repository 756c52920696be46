/*
 * Shows a non-cancelable rate-the-app dialog in two steps: a star-rating step and an ask-later
 * step that replaces it when the first step is closed. Tapping a star runs changeUi, which
 * restyles the two action buttons, swaps the hint text and fills the stars up to the tapped one,
 * replaying one shared scale animation on each filled star. Every exit button sends an analytics
 * event and writes preference fields before dismissing. Rating or reporting also launches an
 * external activity: the Play Store listing or a support URL. All the view helpers call
 * requireView, so they only work after onViewCreated has run.
 */
package mob.exchange.tech.conn.ui.fragments.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.ui.fragments.feedback.RateUsFragment.RateSystem.*
import mob.exchange.tech.conn.utils.AnalyticsManager
import org.koin.android.ext.android.inject

class RateUsFragment : DialogFragment() {

    /**
     * Built once per fragment instance, and its single AnimationSet is reused for every star on
     * every tap.
     */
    private val animationHelper = RateUsAnimationHelper()
    /**
     * Resolved lazily through Koin on first access.
     */
    private val prefs: PreferencesManager by inject()

    companion object {
        const val TAG = "rate_us"
        // 1 * 60 * 1000 = 60,000 ms, one minute.
        const val SHOW_DELAY = 1 * 60 * 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        // Sent from onCreate, so it fires again if the fragment is recreated.
        AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsShow)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rate_us, container, false)
    }

    override fun onStart() {
        super.onStart()
        // make the width as big as main layout's width
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cleared as soon as the view exists, so simply displaying the dialog uses up the first
        // showing, whichever button is pressed later.
        prefs.firstRateUsShow = false

        // Back presses and outside touches do nothing, so only the buttons below can close the
        // dialog.
        isCancelable = false

        // Each star hands its RateSystem constant to changeUi, and fillStars uses that constant's
        // ordinal (0 to 4) as a list index.
        requireView().findViewById<AppCompatImageView>(R.id.one)
            .setOnClickListener { changeUi(ONE_STAR) }
        requireView().findViewById<AppCompatImageView>(R.id.two)
            .setOnClickListener { changeUi(TWO_STARS) }
        requireView().findViewById<AppCompatImageView>(R.id.three)
            .setOnClickListener { changeUi(THREE_STARS) }
        requireView().findViewById<AppCompatImageView>(R.id.four)
            .setOnClickListener { changeUi(FOUR_STARS) }
        requireView().findViewById<AppCompatImageView>(R.id.five)
            .setOnClickListener { changeUi(FIVE_STARS) }

        requireView().findViewById<AppCompatTextView>(R.id.rate)
            .setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsGooglePlay)
                // Rating and reporting both clear shouldShowRateUs, as never_ask does, while the
                // ask-later paths leave it set and reset the timing fields instead.
                prefs.shouldShowRateUs = false
                // The activity is started before dismiss, while the fragment is still attached for
                // requireContext.
                openGooglePlayStore()
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.report)
            .setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsFeedback)
                prefs.shouldShowRateUs = false
                openSupport()
                dismiss()
            }

        requireView().findViewById<AppCompatImageView>(R.id.close_rate_step)
            .setOnClickListener {
                // Closing the first step does not dismiss the dialog; it swaps in the ask-later
                // step.
                requireView().findViewById<ConstraintLayout>(R.id.rate_step).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.ask_later_step).visibility =
                    View.VISIBLE
            }
        requireView().findViewById<AppCompatImageView>(R.id.close_later_step)
            .setOnClickListener {
                // This handler and the ask_later one below do the same work: they stamp the
                // current time in ms and zero the session counter.
                AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsAskLater)
                // Already false from onViewCreated; it is written again here.
                prefs.firstRateUsShow = false
                prefs.rateUsLastAppearanceTime = System.currentTimeMillis()
                prefs.sessionCountAfterLastRateUs = 0
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.ask_later)
            .setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsAskLater)
                prefs.firstRateUsShow = false
                prefs.rateUsLastAppearanceTime = System.currentTimeMillis()
                prefs.sessionCountAfterLastRateUs = 0
                dismiss()
            }
        requireView().findViewById<AppCompatTextView>(R.id.never_ask)
            .setOnClickListener {
                AnalyticsManager.sendEvent(AnalyticsManager.Event.RateUsNeverAsk)
                // Clears the flag without opening anything else.
                prefs.shouldShowRateUs = false
                dismiss()
            }
    }

    private fun changeUi(rate: RateSystem) {
        // Each tap restyles everything from scratch, so the user can change the rating any number
        // of times.
        toggleButtonVisibility(rate)
        changeFeedbackHint(rate)
        fillStars(rate)
    }

    private fun toggleButtonVisibility(stars: RateSystem) {
        // Both buttons become visible on the first star tap and stay visible afterwards.
        requireView().findViewById<AppCompatTextView>(R.id.rate).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.report).visibility = View.VISIBLE

        // For 1 to 3 stars, report gets the feedback-style background and accent text, while rate
        // gets the muted ask-later style. For 4 stars the styles swap, and for 5 stars rate gets
        // the Play background.
        when (stars) {
            ONE_STAR, TWO_STARS, THREE_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.rate).background =
                    requireContext().getDrawable(R.drawable.bg_ask_later)
                requireView().findViewById<AppCompatTextView>(R.id.rate)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textHeader))
                requireView().findViewById<AppCompatTextView>(R.id.report).background =
                    requireContext().getDrawable(R.drawable.bg_leave_feedback)
                requireView().findViewById<AppCompatTextView>(R.id.report)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textAccent))
            }
            FOUR_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.rate).background =
                    requireContext().getDrawable(R.drawable.bg_leave_feedback)
                requireView().findViewById<AppCompatTextView>(R.id.rate)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textAccent))
                requireView().findViewById<AppCompatTextView>(R.id.report).background =
                    requireContext().getDrawable(R.drawable.bg_ask_later)
                requireView().findViewById<AppCompatTextView>(R.id.report)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textHeader))
            }
            FIVE_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.rate).background =
                    requireContext().getDrawable(R.drawable.bg_google_play)
                requireView().findViewById<AppCompatTextView>(R.id.rate)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textAccent))
                requireView().findViewById<AppCompatTextView>(R.id.report).background =
                    requireContext().getDrawable(R.drawable.bg_ask_later)
                requireView().findViewById<AppCompatTextView>(R.id.report)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.textHeader))
            }
        }
    }

    private fun changeFeedbackHint(stars: RateSystem) {
        // One hint string per rating; the colour is primary for 1 to 4 stars and highlight only
        // for 5.
        when (stars) {
            ONE_STAR -> {
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint).text =
                    requireContext().getString(R.string.rate_hint_one)
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            }
            TWO_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint).text =
                    requireContext().getString(R.string.rate_hint_two)
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            }
            THREE_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint).text =
                    requireContext().getString(R.string.rate_hint_three)
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            }
            FOUR_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint).text =
                    requireContext().getString(R.string.rate_hint_four)
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            }
            FIVE_STARS -> {
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint).text =
                    requireContext().getString(R.string.rate_hint_five)
                requireView().findViewById<AppCompatTextView>(R.id.feedback_hint)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.highlight))
            }
        }
    }

    private fun fillStars(rate: RateSystem) {
        // requireNoNulls throws IllegalArgumentException if any star view is not found in the
        // layout.
        val stars = listOf(
            requireView().findViewById<AppCompatImageView>(R.id.one),
            requireView().findViewById<AppCompatImageView>(R.id.two),
            requireView().findViewById<AppCompatImageView>(R.id.three),
            requireView().findViewById<AppCompatImageView>(R.id.four),
            requireView().findViewById<AppCompatImageView>(R.id.five)
        ).requireNoNulls()

        // reset all stars
        stars.forEach {
            // The reset is needed because an earlier tap may have filled more stars or dimmed some
            // of them.
            it.setImageResource(R.drawable.ic_star_unchecked)
            it.alpha = 1f
        }

        // fill stars with appropriate icon
        val iconRes = when (rate) {
            // At five stars every filled star turns gold; lower ratings use the regular checked
            // icon.
            FIVE_STARS -> R.drawable.ic_star_gold
            else -> R.drawable.ic_star_checked
        }
        // Fills indices 0 through the ordinal inclusive; THREE_STARS (ordinal 2) fills and
        // animates stars 0, 1 and 2.
        for (i in 0..rate.ordinal) {
            stars[i].setImageResource(iconRes)
            stars[i].startAnimation(animationHelper.starPressAnimation)
        }

        // make rest of the stars slightly transparent
        for (i in stars.size - 1 downTo rate.ordinal + 1) {
            // For THREE_STARS this dims indices 4 and 3. For FIVE_STARS the range 4 downTo 5 is
            // empty, so nothing is dimmed.
            stars[i].alpha = .5f
        }
    }

    private fun openSupport() {
        // The URL comes from a string resource. The flags open it in a separate document task that
        // is not kept in the activity history.
        val supportIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_support_generated)))
        supportIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        startActivity(supportIntent)
    }

    private fun openGooglePlayStore() {
        // The market scheme targets the Play Store app, and the listing is chosen by this app's
        // own package name.
        val googlePlayIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=${requireContext().packageName}")
        )
        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(googlePlayIntent)
        } catch (e: ActivityNotFoundException) {
            // Fallback to the web listing when no app handles the market scheme; this intent is
            // started without the flags above.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${requireContext().packageName}")
                )
            )
        }
    }

    inner class RateUsAnimationHelper {

        /**
         * Passing true makes the set's interpolator apply to both child animations.
         */
        val starPressAnimation: AnimationSet = AnimationSet(true)

        init {
            // Grows the view from 1x to 1.1x in both axes, pivoting on its centre (0.5 relative to
            // itself), over 100 ms.
            val smallerToBiggerAnimation = ScaleAnimation(
                1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 100
            }

            val biggerToSmallerAnimation = ScaleAnimation(
                1.1f, 1f, 1.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 100
                // The shrink starts after the 100 ms grow ends, so one press plays for 200 ms in
                // total.
                startOffset = smallerToBiggerAnimation.duration
            }

            starPressAnimation.apply {
                addAnimation(smallerToBiggerAnimation)
                addAnimation(biggerToSmallerAnimation)
                // With fillAfter false the star does not keep the end transform after the
                // animation.
                fillAfter = false
                interpolator = LinearInterpolator()
            }
        }
    }

    /**
     * The declaration order matters, because fillStars uses ordinal both as the last filled index
     * and as the start of the dimmed range; reordering or inserting constants would change which
     * stars fill.
     */
    enum class RateSystem {
        ONE_STAR,
        TWO_STARS,
        THREE_STARS,
        FOUR_STARS,
        FIVE_STARS,
    }
}
