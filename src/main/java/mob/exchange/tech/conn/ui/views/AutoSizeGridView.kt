/*
 * Measures with an AT_MOST height of Int.MAX_VALUE shr 2, a bound large enough never to cap the
 * content, so the grid takes the height of all its rows.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/** A grid as tall as all its rows, so that it does not scroll inside a dialog or a scrolling screen. */
class AutoSizeGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
}
