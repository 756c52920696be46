/*
 * A row that opens the authenticator app with the label set by `setup`, and opens its store page
 * when the app is missing. `setup` supplies the PackageManager and the optional `otp` that later
 * clicks use. A click first runs `onClickListener`, then calls `openGA` or `openGooglePlay`. Each
 * launch that fails with ActivityNotFoundException falls back to the next option.
 */
package mob.exchange.tech.conn.ui.fragments.auth.otp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import mob.exchange.tech.conn.R

class GoogleAuthenticationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var openText: String
    private var packageManager: PackageManager? = null
    /**
     * Called on every click before any app or store is launched.
     */
    var onClickListener: (() -> Unit)? = null
    /**
     * When set, it is parsed as a URI and opened with ACTION_VIEW instead of plainly launching the
     * app.
     */
    private var otp: String? = null

    init {
        inflate(context, R.layout.view_google_authentication, this)

        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.GoogleAuthenticationView,
            defStyleAttr,
            0
        )
        try {
            // First attribute of the styleable holds the custom action title
            openText = array.getString(R.styleable.GoogleAuthenticationView_actionTitle)
                ?: context.getString(R.string.open)
        } catch (e: Exception) {
            openText = context.getString(R.string.open)
            e.printStackTrace()
        }
        // This runs after the try/catch, so the typed array is released on both the normal and the
        // failing path.
        array.recycle()
        setOnClickListener {
            onClickListener?.invoke()
            if (getAppIsInstalled()) {
                openGA()
            } else {
                openGooglePlay()
            }
        }
        // This is only the initial label; `setup` may replace it with the install text.
        findViewById<TextView>(R.id.tvAction).text = openText
    }

    /**
     * `getPackageInfo` throws when the package is absent, which gives false. While no
     * PackageManager is set, the safe call yields null without throwing, so this gives true.
     */
    fun getAppIsInstalled(): Boolean {
        return try {
            packageManager?.getPackageInfo("com.google.android.apps.authenticator2", 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Call this before the first click, because both the installed check and `openGA` read the
     * PackageManager and `otp` stored here.
     */
    fun setup(packageManager: PackageManager, otp: String? = null) {
        this.packageManager = packageManager
        this.otp = otp
        if (getAppIsInstalled()) {
            findViewById<TextView>(R.id.tvAction).text = openText
        } else {
            findViewById<TextView>(R.id.tvAction).text = context.getString(R.string.install)
        }
    }

    private fun openGA() {
        try {
            val intent = if (otp != null) {
                Intent(Intent.ACTION_VIEW, Uri.parse(otp))
            } else {
                // With no PackageManager or no launch intent, the elvis `return` leaves the click
                // without starting anything.
                packageManager?.getLaunchIntentForPackage("com.google.android.apps.authenticator2")
                    ?: return
            }

            context.startActivity(intent)

        } catch (exception: ActivityNotFoundException) {
            openGooglePlay()
        }
    }

    private fun openGooglePlay() {
        try {
            // The market scheme is tried first; only when no activity handles it does the https
            // page open, and that second launch is not caught.
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.authenticator2")
                )
            )

        } catch (exception: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")
                )
            )
        }
    }
}
