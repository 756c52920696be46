/*
 * Qualifier names of the spot and futures buy/sell view models.
 */
package mob.exchange.tech.conn.di

enum class BuySellViewModelTag(val value: String) {
    SPOT("spotBuySellViewModel"),
    FUTURES("futuresBuySellViewModel")
}
