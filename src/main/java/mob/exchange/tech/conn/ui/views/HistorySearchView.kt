/*
 * A CustomSearchView variant with animation off and a fixed layout, where etMarginStart reads 36
 * and horizontalPadding 12, and writes to any of the three are ignored.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet

class HistorySearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): CustomSearchView(context, attrs, defStyleAttr) {
    // Fixed values; assignments are ignored
    override var shouldAnimate: Boolean
        get() = false
        set(value) {}
    override var etMarginStart: Int
        get() = 36
        set(value) {}
    override var horizontalPadding: Int
        get() = 12
        set(value) {}
}
