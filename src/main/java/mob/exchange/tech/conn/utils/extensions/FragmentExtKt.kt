/*
 * Fragment helpers that go through the host activity for the keyboard, the clipboard and toasts.
 */
package mob.exchange.tech.conn.utils.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard() {
    // Returns quietly if the fragment is detached.
    val hostActivity = activity ?: return
    val imm = hostActivity.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    val focusedView = hostActivity.currentFocus
    // Only the currently focused view can close the keyboard; with no focus nothing happens.
    if (focusedView != null) imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
}

fun Fragment.copyText(description: String, text: String) {
    // The safe cast yields null when the fragment is detached, so the copy is skipped.
    val clipboard: ClipboardManager? = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText(description, text))
}

/**
 * Defaults to a short toast, unlike the Context overloads. requireContext throws if the fragment
 * is not attached.
 */
fun Fragment.showToast(message: String, longDuration: Boolean = false): Toast? = requireContext().showToast(message, longDuration)

fun Fragment.showToast(@StringRes messageId: Int, longDuration: Boolean = false): Toast? = requireContext().showToast(messageId, longDuration)
