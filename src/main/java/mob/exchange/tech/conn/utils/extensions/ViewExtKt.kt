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
