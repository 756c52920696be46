/*
 * Short view helpers: visibility setters for one or several views, an enabled or greyed look for
 * text actions, and colouring of one range of a text.
 */
package mob.exchange.tech.conn.utils.extensions

import android.view.View
import android.widget.TextView

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Greys an action out and makes it untappable; [clickable] keeps it tappable all the same.
 */
fun TextView.showActionDisabled(clickable: Boolean) {
    // isEnabled follows clickable, but the greyed look is applied either way, so an action can
    // look disabled and still take taps.
    isEnabled = clickable
    alpha = DISABLED_ALPHA
}

fun TextView.showActionEnabled() {
    isEnabled = true
    alpha = 1f
}

private const val DISABLED_ALPHA = 0.5f
fun visible(vararg views: View) = views.forEach { it.visible() }

fun gone(vararg views: View) = views.forEach { it.gone() }

/**
 * Sets [text] with the range [start, end) in the colour [colorRes]; no colour for 0 or an empty range.
 */
fun TextView.setTextWithColor(text: String, @androidx.annotation.ColorRes colorRes: Int, start: Int, end: Int) {
    val spannable = android.text.SpannableString(text)
    // A range with start >= end, or a colour id of 0, leaves the text uncoloured instead of
    // setting a span.
    if (colorRes != 0 && start < end) spannable.setSpan(
        android.text.style.ForegroundColorSpan(context.color(colorRes)), start, end, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    this.text = spannable
}
