package mob.exchange.tech.conn.ui.fragments.margin.transfer

/**
 * Which margin a screen works on: a spot pair's isolated margin or a perpetual's.
 */
sealed class MarginAccountType {
    object Spot : MarginAccountType()
    object Derivatives : MarginAccountType()

    companion object {
        fun default(): MarginAccountType = Derivatives
    }
}
