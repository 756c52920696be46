package mob.exchange.tech.conn.utils

object Formatter {

    private const val PERP = "_PERP"

    /**
     * Perpetual futures ids end in "_PERP", as in "BTCUSDT_PERP".
     */
    fun isPerp(id: String): Boolean = id.endsWith(PERP)

    fun removePerp(value: String): String = value.removeSuffix(PERP)

    /**
     * "12.50000000" gives "12.5", "0E-8" gives "0"; text that is not a number is returned as it is.
     */
    fun formatBalance(balance: String): String =
        balance.toBigDecimalOrNull()?.let { if (it.signum() == 0) "0" else it.stripTrailingZeros().toPlainString() } ?: balance
}
