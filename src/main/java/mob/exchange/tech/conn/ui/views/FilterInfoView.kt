/*
 * Shows the active date filter as a tappable bar reading "prefix: dates". The bar starts gone.
 * setFilter slides and fades it in for a non-zero date code and out for code 0. The reset icon
 * clears the filter before telling the listener. AnimationHelper reuses two animator sets on this
 * view and swaps their listeners on each play, so only the latest action runs.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.utils.Formatter
import mob.exchange.tech.conn.utils.extensions.gone
import mob.exchange.tech.conn.utils.extensions.visible

class FilterInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var clickListener: FilterInfoClickListener? = null

    /**
     * Indexed by filterData.date, so its order fixes the codes: 0 all, 1 today, 2 yesterday, 3 one
     * week, 4 custom; setFilter only indexes non-zero codes, which must stay within 1..4.
     */
    private val filterDates = arrayOf(
        context.getString(R.string.all),
        context.getString(R.string.today),
        context.getString(R.string.yesterday),
        context.getString(R.string.one_week),
        context.getString(R.string.custom)
    )
    /**
     * Lazy, so the animators are built on first use rather than during construction.
     */
    private val animationHelper by lazy { AnimationHelper(this) }

    init {
        inflate(getContext(), R.layout.layout_filter_info, this)
        // Hidden until a filter with a non-zero date arrives.
        gone()
        setOnClickListener { clickListener?.onFilterViewClicked() }
        findViewById<AppCompatImageView>(R.id.reset_filter).setOnClickListener {
            // Runs before the callback, so the listener is told after the bar has begun hiding.
            reset()
            clickListener?.onCloseFilterClicked()
        }
    }

    fun setFilter(filterData: FilterData) {
        // Code 0 means no date filter.
        if (filterData.date != 0) {
            // Made visible at once, and again when the show set starts, so the bar is not left
            // gone if a hide is cancelled mid-way.
            visible()
            animationHelper.playShowAnimation { visible() }
            val datePrefix = filterDates[filterData.date]
            // Codes 1 and 2 show only startDate, while 3 and 4 show a range, e.g. code 3 gives
            // "<one week text>: <start> - <end>".
            val date = when (filterData.date) {
                1, 2 -> Formatter.dateFormatForFilter.format(filterData.startDate)
                3, 4 -> {
                    val startDate = Formatter.dateFormatForFilter.format(filterData.startDate)
                    val endDate = Formatter.dateFormatForFilter.format(filterData.endDate)
                    "$startDate - $endDate"
                }
                else -> ""
            }
            findViewById<AppCompatTextView>(R.id.filter_data)
                .text = "$datePrefix: $date"
        } else if (visibility == VISIBLE) {
            // Reached only when VISIBLE, so clearing an already hidden bar plays nothing.
            animationHelper.playHideAnimation { gone() }
        }
    }

    fun reset() {
        // The bar hides through setFilter only if the default FilterData has date 0.
        setFilter(FilterData())
    }

    interface FilterInfoClickListener {
        fun onFilterViewClicked()
        fun onCloseFilterClicked()
    }

    /**
     * Reuses four animators on the view: show fades to alpha 1 while sliding back to translation
     * 0, and hide fades to 0 while sliding down VERTICAL_SHIFT px, both over ANIMATION_DURATION.
     */
    inner class AnimationHelper(view: View) {
        private val fadeOutAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0F)
        private val fadeInAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 1F)
        private val slideDownAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, VERTICAL_SHIFT)
        private val slideUpAnimation = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0F)

        private val hideInterpolator = DecelerateInterpolator()
        private val showInterpolator = AccelerateInterpolator()
        private val showAnimation = AnimatorSet().apply {
            playTogether(fadeInAnimation, slideUpAnimation)
            duration = ANIMATION_DURATION
            interpolator = showInterpolator
        }

        private val hideAnimation = AnimatorSet().apply {
            playTogether(fadeOutAnimation, slideDownAnimation)
            duration = ANIMATION_DURATION
            interpolator = hideInterpolator
        }

        fun playShowAnimation(startAction: () -> Unit) {
            // A hide still running stops without its end action, which would hide the bar.
            hideAnimation.removeAllListeners()
            hideAnimation.cancel()
            // Each play sets its one listener, so earlier actions don't run again.
            showAnimation.removeAllListeners()
            showAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    startAction()
                }
            })
            showAnimation.start()
        }

        fun playHideAnimation(endAction: () -> Unit) {
            // Replaces the previous end action so repeated hides run only the latest one; a
            // running show is not cancelled here.
            hideAnimation.removeAllListeners()
            hideAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    endAction()
                }
            })
            hideAnimation.start()
        }
    }

    companion object {
        /**
         * Milliseconds, shared by both sets.
         */
        private const val ANIMATION_DURATION: Long = 200L
        /**
         * Pixels of downward slide while hiding.
         */
        private const val VERTICAL_SHIFT = 40F
    }
}
