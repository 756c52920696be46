/*
 * Registers the app's interactors with Koin, so that view models and other definitions get them by
 * type and, where several share a type, by a named qualifier built from one of the tag enums. A
 * single entry hands every caller the same instance for the app's life, so any state it keeps is
 * shared between screens; a factory entry builds a fresh instance on each request. Most entries
 * take a prebuilt definition object, and the rest are lambdas whose get() calls Koin resolves by
 * constructor parameter type when the instance is first asked for, so the order of entries here
 * does not matter.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.domain.interactors.account.IAccountInteractor
import mob.exchange.tech.conn.domain.interactors.auth.login.ILoginInteractor
import mob.exchange.tech.conn.domain.interactors.auth.otp.IOtpInteractor
import mob.exchange.tech.conn.domain.interactors.auth.otp.OtpInteractor
import mob.exchange.tech.conn.domain.interactors.auth.password.change.ChangePasswordInteractor
import mob.exchange.tech.conn.domain.interactors.auth.password.change.IChangePasswordInteractor
import mob.exchange.tech.conn.domain.interactors.auth.password.reset.IRecoveryPasswordInteractor
import mob.exchange.tech.conn.domain.interactors.auth.session.ISessionInteractor
import mob.exchange.tech.conn.domain.interactors.auth.session.SessionInteractor
import mob.exchange.tech.conn.domain.interactors.auth.signup.ISignUpInteractor
import mob.exchange.tech.conn.domain.interactors.reports.position.RiskInteractor
import mob.exchange.tech.conn.domain.interactors.reports.position.UnrlPnlInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.address.IKycAddressInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.identity.IKycPhotoInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.mobile.IKycMobileInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.mobile.KycMobileInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.person.IKycPersonInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.person.KycPersonInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.start.IKycStartInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.start.KycStartInteractor
import mob.exchange.tech.conn.domain.interactors.kyc.verification.IKycVerificationInteractor
import mob.exchange.tech.conn.domain.interactors.currency.converter.IConverterInteractor
import mob.exchange.tech.conn.domain.interactors.currency.currency_list.ICurrencyListInteractor
import mob.exchange.tech.conn.domain.interactors.currency.detail.ICurrencyDetailInteractor
import mob.exchange.tech.conn.domain.interactors.reports.IReportPaginationInteractor
import mob.exchange.tech.conn.domain.interactors.reports.order.OrderReportInteractor
import mob.exchange.tech.conn.domain.interactors.reports.trade.TradeReportInteractor
import mob.exchange.tech.conn.ui.fragments.reports.tabs.order.OrderReport
import mob.exchange.tech.conn.ui.fragments.reports.tabs.trade.TradeReport
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The interactor definitions of this package, each registered as its callers ask for it.
 */
val interactorModule = module {
    // Qualified by the enum's tag string, so the spot entry is named "spotMarketsInteractor"; a
    // caller must pass that same string, since asking without a qualifier finds neither entry.
    single(named(MarketsInteractorTag.SPOT.tag), definition = MarketsInteractorDefinition)
    single(named(MarketsInteractorTag.FUTURES.tag), definition = FuturesMarketsInteractorDefinition)
    // The buy-sell and place-order entries are factories, so each screen that asks gets its own
    // instance and none of their state outlives it.
    factory(named(BuySellInteractorTag.SPOT.value), definition = SpotBuySellDefinition)
    factory(named(PlaceOrderInteractorTag.SPOT.tag), definition = SpotPlaceOrderInteractorDefinition)
    // Unqualified, so callers find it by type alone.
    factory(definition = ExchangeInteractorDefinition)
    factory(named(BuySellInteractorTag.FUTURES.value), definition = MarginFuturesBalanceBuySellDefinition)
    factory(named(PlaceOrderInteractorTag.FUTURES.tag), definition = FuturesPlaceOrderInteractorDefinition)
    factory(named(BuySellInteractorTag.MARGIN.value), definition = MarginSpotBalanceBuySellDefinition)
    factory(named(PlaceOrderInteractorTag.MARGIN.tag), definition = PlaceOrderDefinition)
    // The futures, position, leverage and margin entries are factories too, one new instance per
    // request.
    factory(definition = FuturesInfoInteractorDefinition)
    factory(definition = PositionInteractorDefinition)
    factory(definition = ClosePositionInteractorDefinition)
    factory(definition = LeverageInteractorDefinition)
    factory(definition = TransferMarginInteractorDefinition)
    factory(definition = MarginPairsInteractorDefinition)
    factory(definition = PositionsListInteractorDefinition)
    // No definition objects build the report paginators (the reports' view models ask for them).
    factory<IReportPaginationInteractor<TradeReport>>(named(ReportPaginationTag.TRADE.name)) { TradeReportInteractor(get()) }
    // Named by the enum constant's name, "FILLED_ORDER", unlike the markets entries that use a tag
    // property; the repository it receives is the one registered under ReportOrdersTag.FILLED's
    // name.
    factory<IReportPaginationInteractor<OrderReport>>(named(ReportPaginationTag.FILLED_ORDER.name)) {
        OrderReportInteractor(get(named(ReportOrdersTag.FILLED.name)))
    }
    // Built with no arguments and shared by every caller of the type.
    single { RiskInteractor() }
    single { UnrlPnlInteractor() }
    // Bound to the interface type, so callers must ask for ILoginInteractor rather than the class.
    single<ILoginInteractor>(definition = LoginInteractorDefinition)
    single<ISignUpInteractor>(definition = SignUpInteractorDefinition)
    // One instance keeps the e-mail and token of a recovery across its three screens.
    single<IRecoveryPasswordInteractor>(definition = ResetPasswordInteractorDefinition)
    // No definition object builds it (ChangePasswordViewModelFactory asks for it).
    single<IChangePasswordInteractor> { ChangePasswordInteractor(get()) }

    // A new order book interactor for each caller.
    factory(definition = OrderBookInteractorDefinition)
    // No definition object builds it (the two-factor view models ask for it).
    single<IOtpInteractor> { OtpInteractor(get(), get()) }

    // The KYC interactors are singles, so every KYC screen shares one instance of each.
    single<IKycAddressInteractor>(definition = KycAddressInteractorDefinition)
    single<IKycPhotoInteractor>(definition = KycPhotoInteractorDefinition)
    // Registered without an interface type, so it is found only by the type its definition object
    // returns.
    single(definition = KycSessionInteractorDefinition)
    single<IKycVerificationInteractor>(definition = KycVerificationInteractorDefinition)
    // No definition objects build them (the KYC view models ask for them). One start interactor
    // keeps the record's progress for the start screens.
    single<IKycStartInteractor> { KycStartInteractor(get(), get(), get()) }
    single<IKycPersonInteractor> { KycPersonInteractor(get(), get(), get()) }
    single<IKycMobileInteractor> { KycMobileInteractor(get()) }
    // One per view model: each sets its listeners and clears the interactor with itself.
    factory<IAccountInteractor>(definition = AllBalancesInteractorDefinition)
    factory<ICurrencyDetailInteractor>(definition = CurrencyDetailInteractorDefinition)
    factory<IConverterInteractor>(definition = ConverterInteractorDefinition)
    // Both currency-list entries bind ICurrencyListInteractor, so only the names "ALL" and
    // "DEPOSIT" keep them apart, and each is shared by every caller using that name.
    single<ICurrencyListInteractor>(named(CurrencyListInteractorTag.ALL.name), definition = SelectCurrencyInteractorDefinition)
    single<ICurrencyListInteractor>(named(CurrencyListInteractorTag.DEPOSIT.name), definition = SelectDepositCurrencyInteractorDefinition)
    // No definition object builds it (PinViewModelFactory and SettingsViewModelFactory ask for it).
    single<ISessionInteractor> { SessionInteractor(get()) }
}
