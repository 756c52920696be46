/*
 * Holds actions that several screens repeat: a timed snackbar, the local logout, opening web pages
 * in the browser and the API-key alert. None of them keeps state of its own, but logout resets
 * shared caches and navigation, so its effect is app-wide.
 */
package mob.exchange.tech.conn.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.shedulers.BalanceScheduler
import mob.exchange.tech.conn.data.storage.hawk.Settings
import mob.exchange.tech.conn.domain.models.common.single_event.SingleEvent
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.navigation.flow.FlowTag

/**
 * Actions that several screens share.
 */
object SharedActions {

    private const val SNACKBAR_DURATION = 2000L

    /**
     * Shows [text] under [view] for two seconds, or until [scope] (the screen's) ends.
     */
    fun showCustomSnackbar(view: View, text: String, activity: Activity, scope: CoroutineScope) {
        if (activity.isFinishing) return
        // The snackbar is made indefinite so that only the coroutine below decides when it goes:
        // after SNACKBAR_DURATION, 2000 ms.
        val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
        snackbar.show()
        scope.launch {
            try {
                delay(SNACKBAR_DURATION)
            } finally {
                // Because this is in finally, the dismissal also runs when scope is cancelled
                // during the delay, so a closed screen leaves no snackbar showing.
                snackbar.dismiss()
            }
        }
    }

    /**
     * The local end of a logout: the session, the PIN and the account's cached data go, the
     * balances are no longer polled, and the app goes back to its home flow, logged out.
     */
    fun logout() {
        // The stored session, the cached data and the balance polling are all reset before the
        // logged-out event goes out and the flow is replaced.
        Settings.clearSession()
        RXCache.clear()
        BalanceScheduler.reset()
        RXCache.isLoggedIn.value = SingleEvent(false)
        Navigation.replaceCurrentFlow(FlowTag.HOME)
    }

    fun openSupportForm(context: Context) = openURL(R.string.url_support_generated, context)

    fun openFeesForm(context: Context) = openURL(R.string.url_fees_generated, context)

    /** The identity verification on the web (the in-app one is off in this build). */
    fun openKycUrl(context: Context) = openURL(R.string.url_kyc_generated, context)

    /** Opens the web page [urlRes] in the browser; without one, nothing happens. */
    fun openURL(@StringRes urlRes: Int, context: Context) {
        try {
            // The URL is the text of the string resource, so each form's address is set in the
            // resources, not here.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlRes))))
        } catch (e: ActivityNotFoundException) {
            // When no app can open the page, the failure is only recorded; the user sees nothing.
            ErrorWrapper.onError(e)
        }
    }

    /** Tells that the account's API key lacks a right ([message] says which). */
    fun showKeyAlert(context: Context, @StringRes message: Int, cancelable: Boolean) {
        // With no negative button and a null listener on OK, the dialog only informs; cancelable
        // decides whether back or a tap outside closes it.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setCancelable(cancelable)
            .show()
    }
}
