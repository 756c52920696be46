/*
 * A CustomSearchView variant that never animates, because shouldAnimate always reads false and
 * ignores writes.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet

class FocusedSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): CustomSearchView(context, attrs, defStyleAttr) {
    // Fixed value; assignments are ignored
    override var shouldAnimate: Boolean
        get() = false
        set(value) {}
}
