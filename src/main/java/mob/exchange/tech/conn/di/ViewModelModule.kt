package mob.exchange.tech.conn.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The view-model definitions of this package, each registered as its screen asks for it.
 */
val viewModelModule = module {
    viewModel(named(MarketsViewModelTag.SPOTVM.name), definition = SpotMarketsViewModelFactory)
    viewModel(named(MarketsViewModelTag.FUTURESVM.name), definition = FuturesMarketsViewModelFactory)
    viewModel(named(HomeTabViewModelTag.BASE.name), definition = HomeTabViewModelFactory)
    viewModel(named(HomeTabViewModelTag.FAVORITE.name), definition = HomeTabFavoriteViewModelFactory)
    viewModel(named(BuySellViewModelTag.SPOT.value), definition = BuySellSpotViewModelDefinition)
    viewModel(definition = LoginViewModelFactory)
    viewModel(definition = LoginOtpViewModelFactory)
    viewModel(definition = RegistrationViewModelFactory)
    viewModel(definition = RegistrationVerificationViewModelFactory)
    viewModel(definition = RegistrationResendViewModelFactory)
    viewModel(definition = RecoveryInputEmailViewModelFactory)
    viewModel(definition = RecoveryConfirmationViewModelFactory)
    viewModel(definition = RecoveryNewPasswordViewModelFactory)
    viewModel(definition = ChangePasswordViewModelFactory)
}
