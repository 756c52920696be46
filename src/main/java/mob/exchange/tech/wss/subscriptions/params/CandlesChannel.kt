/*
 * Names a candles channel from a period string.
 */
package mob.exchange.tech.wss.subscriptions.params

class CandlesChannel(
    val period: String
) : Channel() {

    /**
     * A period "M1" yields "candles/M1".
     */
    override fun getChannel() = "$PREFIX$period"

    companion object {
        const val PREFIX = "candles/"
    }
}
