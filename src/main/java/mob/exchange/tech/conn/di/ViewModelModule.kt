/*
 * Registers the app's view models with Koin's viewModel DSL, so a screen's view model is built
 * through Koin and kept by the Android ViewModel store of its owner, surviving configuration
 * changes and cleared with the owner. Where two entries are asked for by one type, named
 * qualifiers from the tag enums keep them apart, and the screen must pass the same name. Entries
 * either use a definition object or a lambda whose get() calls resolve each constructor argument
 * by type from the other modules when the view model is first created, such as the KYC interactors
 * that interactorModule keeps as singles.
 */
package mob.exchange.tech.conn.di

import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.start.KycStartViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.steps.address.KycAddressViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.steps.identity.KycIdentityViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.KycMobileViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.steps.mobile.verify.KycVerifyMobileViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.steps.person.KycPersonViewModel
import mob.exchange.tech.conn.ui.fragments.kyc.verification.KycVerificationViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The view-model definitions of this package, each registered as its screen asks for it.
 */
val viewModelModule = module {
    // Named by the enum constant's name, "SPOTVM" or "FUTURESVM"; a screen that asks without that
    // name gets neither.
    viewModel(named(MarketsViewModelTag.SPOTVM.name), definition = SpotMarketsViewModelFactory)
    viewModel(named(MarketsViewModelTag.FUTURESVM.name), definition = FuturesMarketsViewModelFactory)
    viewModel(named(HomeTabViewModelTag.BASE.name), definition = HomeTabViewModelFactory)
    viewModel(named(HomeTabViewModelTag.FAVORITE.name), definition = HomeTabFavoriteViewModelFactory)
    // Named by the enum's value property, not its name, so the key a screen passes must come from
    // the same property.
    viewModel(named(BuySellViewModelTag.SPOT.value), definition = BuySellSpotViewModelDefinition)
    viewModel(named(BuySellViewModelTag.FUTURES.value), definition = BuySellFuturesViewModelDefinition)
    // Unqualified entries are found by the view model's type alone.
    viewModel(definition = MarginPositionViewModelDefinition)
    viewModel(definition = LeverageViewModelDefinition)
    viewModel(definition = TransferMarginViewModelDefinition)
    viewModel(definition = SelectMarginViewModelFactory)
    viewModel(definition = LoginViewModelFactory)
    viewModel(definition = LoginOtpViewModelFactory)
    viewModel(definition = RegistrationViewModelFactory)
    viewModel(definition = RegistrationVerificationViewModelFactory)
    viewModel(definition = RegistrationResendViewModelFactory)
    viewModel(definition = RecoveryInputEmailViewModelFactory)
    viewModel(definition = RecoveryConfirmationViewModelFactory)
    viewModel(definition = RecoveryNewPasswordViewModelFactory)
    viewModel(definition = ChangePasswordViewModelFactory)

    // DetailOrderbook passes the number of levels a side: viewModel { parametersOf(limit) }.
    viewModel(definition = OrderBookViewModelDefinition)

    // No definition object builds it.
    viewModel { SymbolDetailViewModel(get()) }
    // The two-factor view models resolve IOtpInteractor, a single, so the access token its
    // verification stores reaches the later screens of the flow.
    viewModel(definition = ManageOtpViewModelFactory)
    viewModel(definition = ConfirmDeleteOtpViewModelDefinition)
    viewModel(definition = OtpCreateViewModelFactory)
    viewModel(definition = OtpDescriptionViewModelFactory)
    viewModel(definition = OtpBackupCodeViewModelFactory)
    viewModel(definition = OtpSavingViewModelFactory)
    viewModel(definition = OtpConfirmSavingViewModelFactory)
    viewModel(definition = OtpVerificationViewModelFactory)

    // No definition objects build them.
    viewModel { KycStartViewModel(get(), get()) }
    // Each KYC view model gets two constructor arguments by type; a screen gets a new instance
    // unless its owner already holds one.
    viewModel { KycMobileViewModel(get(), get()) }
    viewModel { KycVerifyMobileViewModel(get(), get()) }
    viewModel { KycPersonViewModel(get(), get()) }
    viewModel { KycAddressViewModel(get(), get()) }
    viewModel { KycIdentityViewModel(get(), get()) }
    viewModel { KycVerificationViewModel(get(), get()) }
    viewModel(definition = AccountViewModelDefinition)
    viewModel(definition = CurrencyDetailViewModelFactory)
    viewModel(definition = ConverterViewModelDefinition)
    // Named by the constants' names, "VM_ALL" and "VM_DEPOSIT", which keep the two currency-list
    // entries apart.
    viewModel(named(CurrencyListViewModelTag.VM_ALL.name), definition = CurrencyListAllViewModelFactory)
    viewModel(named(CurrencyListViewModelTag.VM_DEPOSIT.name), definition = CurrencyListDepositViewModelFactory)
    viewModel(definition = PinViewModelFactory)
    viewModel(definition = SettingsViewModelFactory)
    viewModel(definition = TransferViewModelDefinition)
    viewModel(definition = ActiveOrdersViewModelDefinition)
    viewModel(definition = FilledOrdersViewModelDefinition)
    viewModel(definition = TradesHistoryViewModelDefinition)
    viewModel(definition = PositionsViewModelDefinition)
    viewModel(definition = FuturesExchangeViewModelDefinition)
    // Registered like the screens' view models; its lifetime follows the activity's ViewModel
    // store.
    viewModel(definition = MainActivityViewModelDefinition)
}
