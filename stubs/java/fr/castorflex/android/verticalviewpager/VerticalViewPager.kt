// Stand-in for fr.castorflex.android.verticalviewpager.VerticalViewPager (not served by a
// registry): a ViewPager on androidx whose pages lie one above the other and follow vertical
// swipes. Only what the app calls: adapter, pageMargin, setOnPageChangeListener, currentItem.
package fr.castorflex.android.verticalviewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * The class extends ViewPager and swaps touch axes, whereas the library's own class extends
 * ViewGroup, so here it also passes as a ViewPager.
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    init {
        // Each page is moved back across and down by the offset the horizontal pager gives it.
        setPageTransformer(true) { page: View, position: Float ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
        overScrollMode = OVER_SCROLL_NEVER
    }

    /** The event with its axes swapped, scaled to the view, so a vertical move reads as a horizontal one. */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val x = ev.y / height * width
        val y = ev.x / width * height
        ev.setLocation(x, y)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        swapXY(ev)
        return intercepted
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = super.onTouchEvent(swapXY(ev))
}
