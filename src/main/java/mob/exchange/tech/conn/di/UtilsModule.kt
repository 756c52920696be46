package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.storage.prefs.PreferencesManager
import mob.exchange.tech.conn.domain.common.markets.futuresMarketsTabs
import mob.exchange.tech.conn.domain.common.markets.marginMarketTabs
import mob.exchange.tech.conn.domain.common.markets.marketsTabs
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
    // named() qualifier. Favorites come first in every list.
    single(named(MarketTabsTag.SPOT.tag)) { marketsTabs }

    single(named(MarketTabsTag.MARGIN.tag)) { marginMarketTabs }

    single(named(MarketTabsTag.FUTURES.tag)) { futuresMarketsTabs }
}
