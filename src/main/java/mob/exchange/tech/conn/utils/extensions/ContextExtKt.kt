/*
 * Context shortcuts for camera availability, resource lookups, the current locale and toasts.
 */
package mob.exchange.tech.conn.utils.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.util.Locale

fun Context?.cameraAvailable(): Boolean {
    // A null context, or one with no package manager, reports no camera.
    return this?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true
}

fun Context.color(@ColorRes resource: Int): Int {
    return ContextCompat.getColor(this, resource)
}

fun Context.dimenPx(@DimenRes dimenRes: Int): Int {
    return resources.getDimensionPixelSize(dimenRes)
}

fun Context.getLocale(): Locale {
    // From API 24 the configuration holds a locale list, and its first entry is the primary
    // locale.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        resources.configuration.locales.get(0)
    else resources.configuration.locale
}
/**
 * The toast is shown and also returned so callers can cancel it. Both overloads default to long
 * duration, unlike the Fragment overloads.
 */
@SuppressLint("ShowToast")
fun Context.showToast(message: String, longDuration: Boolean = true) = Toast.makeText(this, message,
    if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).also { it.show() }

@SuppressLint("ShowToast")
fun Context.showToast(@StringRes messageId: Int, longDuration: Boolean = true) = Toast.makeText(this, getString(messageId),
    if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).also { it.show() }
