/*
 * Bottom sheet helpers that find the Material design_bottom_sheet view in a dialog. They set its
 * behavior state or replace its state callback. Disabling scroll snaps any drag back to expanded.
 * Enabling it lets the sheet follow drags and dismisses the fragment once hidden. If the dialog or
 * sheet view is absent, each helper does nothing.
 */
package mob.exchange.tech.conn.utils.extensions

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import mob.exchange.tech.conn.R

fun BottomSheetDialog.disableScroll() {
    val bottomSheet: FrameLayout? = this.findViewById(R.id.design_bottom_sheet)
    bottomSheet?.let {
        // Unlike the fragment version, this one also expands the sheet immediately.
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // setBottomSheetCallback replaces any earlier callback, so the last of disableScroll and
        // enableScroll called wins.
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Forcing the state back to expanded at the start of a drag keeps the user from
                // pulling the sheet down.
                if (newState == BottomSheetBehavior.STATE_DRAGGING)

                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
}

fun BottomSheetDialogFragment.disableScroll() {
    // The dialog exists only once the fragment has created it; before then this is a no-op.
    val bottomSheet: FrameLayout? = this.dialog?.findViewById(R.id.design_bottom_sheet)
    bottomSheet?.let {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
}

fun BottomSheetDialogFragment.enableScroll() {
    val bottomSheet: FrameLayout? = this.dialog?.findViewById(R.id.design_bottom_sheet)
    bottomSheet?.let {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Writes the reported state back to the behavior, so the sheet keeps whatever
                // state the user drags it to.
                behavior.state = newState
                if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    // Hiding the sheet by swipe closes the whole fragment rather than leaving an
                    // empty dialog.
                    this@enableScroll.dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }
}

/**
 * Returns null until the fragment's dialog exists.
 */
fun BottomSheetDialogFragment.getBottomSheetView(): FrameLayout? {
    return dialog?.findViewById(R.id.design_bottom_sheet)
}

fun BottomSheetDialogFragment.setState(state: Int) {
    this.getBottomSheetView()?.apply {
        BottomSheetBehavior.from(this).state = state
    }
}
