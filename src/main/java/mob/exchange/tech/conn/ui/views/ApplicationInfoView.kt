/*
 * Compound vertical view that inflates the application-info layout into itself. It forwards taps
 * on its support and fees-and-limits buttons to optional callbacks and shows a build-version
 * label.
 */
package mob.exchange.tech.conn.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import mob.exchange.tech.conn.R

class ApplicationInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_application_info, this)
        orientation = VERTICAL

        // These lambdas read the callback properties only when tapped, so callbacks assigned after
        // construction still fire, and a tap with no callback set does nothing.
        findViewById<TextView>(R.id.btn_support).setOnClickListener {
            onSupportClicked?.invoke()
        }
        findViewById<TextView>(R.id.btn_fees_and_limits).setOnClickListener {
            onFeesAndLimitsClicked?.invoke()
        }
        setCurrentBuildVersion()
    }

    var onSupportClicked: (() -> Unit)? = null
    var onFeesAndLimitsClicked: (() -> Unit)? = null

    private fun setCurrentBuildVersion() {
        // Joins the localized label with a fixed version string.
        findViewById<TextView>(R.id.tv_current_version).text =
            "${context.getString(R.string.build_version)} 3.2.2"
    }
}
