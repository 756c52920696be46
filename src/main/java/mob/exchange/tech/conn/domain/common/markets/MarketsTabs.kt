package mob.exchange.tech.conn.domain.common.markets

val marketsTabs = listOf(
    // when adding custom tabs keep favorite tab first

    FavoriteTab,
    MarketTab(name = "BTC", quoteCurrencies = listOf("BTC"), pairCurrenciesIntersection = listOf("BTC")),
    MarketTab(name = "ETH", quoteCurrencies = listOf("ETH"), pairCurrenciesIntersection = listOf("ETH")),
    USDTMarketTab,
)

/**
 * Same tabs as marketsTabs, but kept in a separate list so the two can be changed independently.
 */
val marginMarketTabs = listOf(
    // when adding custom tabs keep favorite tab first

    FavoriteTab,
    MarketTab(name = "BTC", quoteCurrencies = listOf("BTC"), pairCurrenciesIntersection = listOf("BTC")),
    MarketTab(name = "ETH", quoteCurrencies = listOf("ETH"), pairCurrenciesIntersection = listOf("ETH")),
    USDTMarketTab,
)

/**
 * Unlike the BTC and ETH tabs, this tab leaves pairCurrenciesIntersection at its default.
 */
val futuresMarketsTabs = listOf(
    // when adding custom tabs keep favorite tab first

    FavoriteTab,
    MarketTab(name = "USDT_PERP", quoteCurrencies = listOf("USDT")),
)
