/*
 * Each constant carries the ActivityInfo value that changeOrientation writes into the activity's
 * requestedOrientation.
 */
package mob.exchange.tech.conn.ui.fragments

import android.content.pm.ActivityInfo

/**
 * The orientation a screen asks of the activity: USER follows the device, PORTRAIT locks it.
 */
enum class ScreenOrientation(val activityOrientation: Int) {
    USER(ActivityInfo.SCREEN_ORIENTATION_USER),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
}
