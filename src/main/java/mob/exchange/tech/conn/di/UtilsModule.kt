package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.utils.condition.RateUsConditionHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val utilsModule = module {

    single { PreferencesManager(androidContext()) }

    // A factory builds a new handler on every injection, while all of them share the single
    // PreferencesManager.
    factory { RateUsConditionHandler(get<PreferencesManager>()) }

    // Each tab list is keyed by its tag's string value, so consumers must ask for it with the same
    // named() qualifier. In every list, index equals the tab's list position, starting at 0.
    single(named(MarketTabsTag.SPOT.tag)) {
        listOf(
            MarketTabModel(index = 0, tag = MarketTabsTag.SPOT, name = "All", title = "All"),
            MarketTabModel(index = 1, tag = MarketTabsTag.SPOT, name = "BTC", title = "BTC"),
            MarketTabModel(index = 2, tag = MarketTabsTag.SPOT, name = "USDT", title = "USDT"),
            MarketTabModel(index = 3, tag = MarketTabsTag.SPOT, name = "ETH", title = "ETH"),
            MarketTabModel(index = 4, tag = MarketTabsTag.SPOT, name = "USDC", title = "USDC")
        )
    }

    single(named(MarketTabsTag.MARGIN.tag)) {
        listOf(
            MarketTabModel(index = 0, tag = MarketTabsTag.MARGIN, name = "All", title = "All"),
            MarketTabModel(index = 1, tag = MarketTabsTag.MARGIN, name = "BTC", title = "BTC"),
            MarketTabModel(index = 2, tag = MarketTabsTag.MARGIN, name = "USDT", title = "USDT"),
            MarketTabModel(index = 3, tag = MarketTabsTag.MARGIN, name = "ETH", title = "ETH"),
            MarketTabModel(index = 4, tag = MarketTabsTag.MARGIN, name = "USDC", title = "USDC")
        )
    }

    single(named(MarketTabsTag.FUTURES.tag)) {
        // Futures has three tabs, so valid indices run 0 to 2, not 0 to 4.
        listOf(
            MarketTabModel(index = 0, tag = MarketTabsTag.FUTURES, name = "All", title = "All"),
            MarketTabModel(index = 1, tag = MarketTabsTag.FUTURES, name = "USD-BASED", title = "USD-BASED"),
            MarketTabModel(index = 2, tag = MarketTabsTag.FUTURES, name = "COIN-BASED", title = "COIN-BASED"),
        )
    }
}
