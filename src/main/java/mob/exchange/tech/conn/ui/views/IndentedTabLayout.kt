/*
 * A TabLayout that can indent both edges by the screen width left over once it is filled with
 * whole tabs of a given width.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import com.google.android.material.tabs.TabLayout

class IndentedTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    // Pads both sides based on the screen width left over after fitting whole tabs
    fun setAdditionalPadding(tabItemWidthDp: Float = 84f) {
        val screenWidth = resources.displayMetrics.widthPixels
        val tabWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabItemWidthDp, resources.displayMetrics)
        // At 1080 px and 84 dp at 2.625 density, tabWidth is 220.5, 4 whole tabs take 882 and the
        // remainder is 198; 198 exceeds 110.25, so each side gets 87 px. A tab wider than the
        // screen makes the divisor 0, the remainder NaN and the padding 0.
        val remainder = screenWidth % ((screenWidth / tabWidth).toInt() * tabWidth)
        if (remainder > tabWidth / 2)
            (remainder - tabWidth / 2).toInt().let { setPadding(it, 0, it, 0) }
        else
            (remainder + tabWidth / 2).toInt().let { setPadding(it, 0, it, 0) }
    }
}
