package mob.exchange.tech.conn.utils

import java.util.Locale

object Utils {

    /**
     * A 24h change in percent with two decimals and its sign: 1.234f gives "+1.23%", -0.5f "-0.50%".
     */
    fun formatChange(change: Float): String = String.format(Locale.US, "%+.2f%%", change)
}
