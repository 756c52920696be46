/*
 * Registers the repository layer with Koin as a lambda that runs against a Module receiver, so its
 * bindings exist only once it is applied inside a module declaration. Each entry is a single,
 * built on first request and then shared, and is cast to its interface so consumers resolve it by
 * that interface type. A get() inside a constructor call resolves the parameter's type from the
 * same container. When one interface has several implementations, such as spot and futures
 * variants, a named qualifier built from an enum picks the instance, and the consumer must ask
 * with that same qualifier.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.data.network.rest.dto.BalanceResponse
import mob.exchange.tech.conn.data.cache.trading.TradingData
import mob.exchange.tech.conn.data.repository.auth.login.ILoginRepository
import mob.exchange.tech.conn.data.repository.auth.login.LoginRepository
import mob.exchange.tech.conn.data.repository.auth.otp.IOtpRepository
import mob.exchange.tech.conn.data.repository.auth.otp.OtpCreationCache
import mob.exchange.tech.conn.data.repository.auth.otp.OtpRepository
import mob.exchange.tech.conn.data.repository.auth.password.IPasswordRepository
import mob.exchange.tech.conn.data.repository.auth.password.PasswordRepository
import mob.exchange.tech.conn.data.repository.auth.session.ISessionRepository
import mob.exchange.tech.conn.data.repository.auth.session.SessionRepository
import mob.exchange.tech.conn.data.repository.auth.signup.ISignupRepository
import mob.exchange.tech.conn.data.repository.auth.signup.SignupRepository
import mob.exchange.tech.conn.data.repository.currency.convert.ConvertRepository
import mob.exchange.tech.conn.data.repository.currency.convert.IConvertRepository
import mob.exchange.tech.conn.data.repository.currency.currency_list.ICurrencyListRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyBalanceRepository
import mob.exchange.tech.conn.data.repository.currency.detail.ICurrencyDetailRepository
import mob.exchange.tech.conn.data.repository.currency.select_margin.IMarginSymbolsRepository
import mob.exchange.tech.conn.data.repository.kyc.IKycRepository
import mob.exchange.tech.conn.data.repository.kyc.address.IKycAddressRepository
import mob.exchange.tech.conn.data.repository.kyc.address.KycAddressRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.IKycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.identity.KycPhotoRepository
import mob.exchange.tech.conn.data.repository.kyc.iso_country.IKycIsoCountryRepository
import mob.exchange.tech.conn.data.repository.kyc.mobile.IKycMobileRepository
import mob.exchange.tech.conn.data.repository.kyc.mobile.KycMobileRepository
import mob.exchange.tech.conn.data.repository.kyc.person.IKycPersonRepository
import mob.exchange.tech.conn.data.repository.kyc.person.KycPersonRepository
import mob.exchange.tech.conn.data.repository.kyc.start.IKycStartRepository
import mob.exchange.tech.conn.data.repository.kyc.start.KycStartRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.IKycVerificationRepository
import mob.exchange.tech.conn.data.repository.kyc.verification.KycVerificationRepository
import mob.exchange.tech.conn.data.repository.margin.ISetAccountRepository
import mob.exchange.tech.conn.data.repository.margin.SetDerivativesAccountRepository
import mob.exchange.tech.conn.data.repository.margin.SetMarginAccountRepository
import mob.exchange.tech.conn.data.repository.markets.FuturesMarketsRepository
import mob.exchange.tech.conn.data.repository.markets.IMarketsRepository
import mob.exchange.tech.conn.data.repository.markets.SpotMarketsRepository
import mob.exchange.tech.conn.data.repository.orderbook.IOrderBookRepository
import mob.exchange.tech.conn.data.repository.orderbook.OrderBookRepository
import mob.exchange.tech.conn.data.repository.reports.order.ICancelOrderRepository
import mob.exchange.tech.conn.data.repository.reports.order.IFeeRepository
import mob.exchange.tech.conn.data.repository.reports.order.IOrderReportRepository
import mob.exchange.tech.conn.data.repository.reports.position.IPositionsRepository
import mob.exchange.tech.conn.data.repository.reports.trade.ITradeHistoryRepository
import mob.exchange.tech.conn.data.repository.symbol.ISymbolRepository
import mob.exchange.tech.conn.data.repository.trading.balance.IBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.commission.TradingCommissionRepository
import mob.exchange.tech.conn.data.repository.trading.config.ConfigRepository
import mob.exchange.tech.conn.data.repository.trading.config.IConfigRepository
import mob.exchange.tech.conn.data.repository.trading.futuresInfo.IFuturesInfoRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.IMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.order.IPlaceOrderRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.ISymbolTickerRepository
import mob.exchange.tech.conn.data.repository.trading.ticker.SymbolTickerRepository
import mob.exchange.tech.conn.data.shedulers.ApiRightsStateScheduler
import mob.exchange.tech.conn.domain.models.margin.MarginBalance
import mob.exchange.tech.conn.data.repository.currency.currency_list.CurrencyListRepository
import mob.exchange.tech.conn.data.repository.reports.order.CancelOrderRepository
import mob.exchange.tech.conn.data.repository.reports.position.PositionsRepository
import mob.exchange.tech.conn.data.repository.symbol.SymbolRepository
import mob.exchange.tech.conn.data.repository.trading.balance.FuturesAccountBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.balance.SpotAccountBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.FuturesMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.margin_pair.SpotMarginAccountRepository
import mob.exchange.tech.conn.data.repository.trading.order.SpotPlaceOrderRepository
import mob.exchange.tech.conn.data.repository.trading.balance.MarginFuturesBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.order.FuturesPlaceOrderRepository
import mob.exchange.tech.conn.data.repository.kyc.KycRepository
import mob.exchange.tech.conn.data.repository.kyc.iso_country.KycIsoCountryRepository
import mob.exchange.tech.conn.data.repository.currency.detail.CurrencyBalanceRepository
import mob.exchange.tech.conn.data.repository.currency.detail.CurrencyDetailRepository
import mob.exchange.tech.conn.data.repository.currency.select_margin.MarginSymbolsRepository
import mob.exchange.tech.conn.data.repository.trading.futuresInfo.FuturesInfoRepository
import mob.exchange.tech.conn.data.repository.trading.balance.MarginSpotBalanceRepository
import mob.exchange.tech.conn.data.repository.trading.order.MarginPlaceOrderRepository
import mob.exchange.tech.conn.data.repository.reports.trade.TradeHistoryRepository
import mob.exchange.tech.conn.data.repository.reports.order.FilledOrderReportRepository
import mob.exchange.tech.conn.data.repository.reports.order.ActiveOrderReportRepository
import mob.exchange.tech.conn.data.repository.reports.order.FeeRepository
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * The four IBalanceRepository bindings differ only in their type argument, which Koin's lookup key
 * does not keep, so their qualifiers alone keep them apart. A request without a qualifier matches
 * none of the named bindings. Some qualifiers come from an enum's name and others from a tag
 * property, so a consumer must build the name the same way its definition did. The set-account
 * repositories take TradingData.marginAccountsData and futuresAccountsData directly rather than
 * through Koin, so they share those objects with other code that uses TradingData.
 * OtpCreationCache and ApiRightsStateScheduler are bound under their own class, not an interface.
 */
internal val repositoryModule: Module.() -> Unit = {
    single(named(RepoMarketsTag.FUTURESREPO.name)) { FuturesMarketsRepository() as IMarketsRepository }
    single(named(RepoMarketsTag.SPOTREPO.name)) { SpotMarketsRepository() as IMarketsRepository }
    single { LoginRepository(get()) as ILoginRepository }

    single { SignupRepository(get()) as ISignupRepository }
    single { PasswordRepository(get()) as IPasswordRepository }
    single { OtpRepository(get()) as IOtpRepository }
    single { SessionRepository(get(), get()) as ISessionRepository }
    single { CurrencyListRepository() as ICurrencyListRepository }
    single { KycIsoCountryRepository() as IKycIsoCountryRepository }
    single { KycRepository() as IKycRepository }
    single { KycStartRepository(get()) as IKycStartRepository }
    single { KycPersonRepository(get()) as IKycPersonRepository }
    single { KycMobileRepository(get()) as IKycMobileRepository }
    single { KycAddressRepository(get()) as IKycAddressRepository }
    single { KycPhotoRepository(get(), get(named("kycDownloadedFiles"))) as IKycPhotoRepository }
    single { KycVerificationRepository(get()) as IKycVerificationRepository }
    single { CurrencyDetailRepository() as ICurrencyDetailRepository }
    single { CurrencyBalanceRepository() as ICurrencyBalanceRepository }
    single { ConvertRepository(get()) as IConvertRepository }
    single { OrderBookRepository(get()) as IOrderBookRepository }
    single { SymbolTickerRepository() as ISymbolTickerRepository }
    single { FuturesInfoRepository() as IFuturesInfoRepository }
    single(named(MarginBalanceTag.SPOT.tag)) { MarginSpotBalanceRepository() as IBalanceRepository<MarginBalance> }
    single(named(MarginBalanceTag.FUTURES.tag)) { MarginFuturesBalanceRepository() as IBalanceRepository<MarginBalance> }
    single(named(BalanceTag.SPOT.tag)) { SpotAccountBalanceRepository() as IBalanceRepository<BalanceResponse> }
    single(named(BalanceTag.FUTURES.tag)) { FuturesAccountBalanceRepository() as IBalanceRepository<BalanceResponse> }
    single { TradingCommissionRepository(get()) as ICommissionRepository }
    single { ConfigRepository(get()) as IConfigRepository }
    single(named(PlaceOrderRepositoryTag.MARGIN.tag)) { MarginPlaceOrderRepository() as IPlaceOrderRepository }
    single(named(PlaceOrderRepositoryTag.SPOT.tag)) { SpotPlaceOrderRepository() as IPlaceOrderRepository }
    single(named(PlaceOrderRepositoryTag.FUTURES.tag)) { FuturesPlaceOrderRepository() as IPlaceOrderRepository }
    single { PositionsRepository() as IPositionsRepository }
    single { OtpCreationCache() }
    single { ApiRightsStateScheduler() }
    single { MarginSymbolsRepository() as IMarginSymbolsRepository }
    single(named(SetAccountRepositoryTag.SPOT.tag)) { SetMarginAccountRepository(TradingData.marginAccountsData, get()) as ISetAccountRepository}
    single(named(SetAccountRepositoryTag.FUTURES.tag)) { SetDerivativesAccountRepository(TradingData.futuresAccountsData, get()) as ISetAccountRepository}
    single { TradeHistoryRepository() as ITradeHistoryRepository }
    single(named(ReportOrdersTag.FILLED.name)) { FilledOrderReportRepository() as IOrderReportRepository }
    single(named(ReportOrdersTag.ACTIVE.name)) { ActiveOrderReportRepository() as IOrderReportRepository }
    single { CancelOrderRepository() as ICancelOrderRepository }
    single { FeeRepository() as IFeeRepository }
    single(named(MarginAccountTag.SPOT.tag)) { SpotMarginAccountRepository() as IMarginAccountRepository }
    single(named(MarginAccountTag.FUTURES.tag)) { FuturesMarginAccountRepository() as IMarginAccountRepository }
    single { SymbolRepository() as ISymbolRepository }
}
