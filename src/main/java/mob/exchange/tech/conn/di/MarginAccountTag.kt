/*
 * Qualifier strings for the spot and futures margin account definitions.
 */
package mob.exchange.tech.conn.di

enum class MarginAccountTag(val tag: String) {
    SPOT("spotMarginAccount"),
    FUTURES("futuresMarginAccount")
}
