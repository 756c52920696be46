package mob.exchange.tech.conn.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import mob.exchange.tech.conn.R

/** Actions the app offers from several screens. */
object SharedActions {

    /** Opens the support form in the browser. */
    fun openSupportForm(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_support))))
    }
}
