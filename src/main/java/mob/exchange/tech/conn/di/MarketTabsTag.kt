/*
 * Each constant carries the string passed to named() for its tab list.
 */
package mob.exchange.tech.conn.di

/**
 * Qualifiers of the market tab lists.
 */
enum class MarketTabsTag(val tag: String) {
    SPOT("spotMarketTabs"),
    MARGIN("marginMarketTabs"),
    FUTURES("futuresMarketTabs")
}
