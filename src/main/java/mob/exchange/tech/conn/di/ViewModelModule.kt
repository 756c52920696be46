package mob.exchange.tech.conn.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The view-model definitions of this package, each registered as its screen asks for it.
 */
val viewModelModule = module {
    viewModel(definition = LoginViewModelFactory)
    viewModel(definition = LoginOtpViewModelFactory)
    viewModel(definition = RegistrationViewModelFactory)
    viewModel(definition = RegistrationVerificationViewModelFactory)
    viewModel(definition = RegistrationResendViewModelFactory)
    viewModel(definition = RecoveryInputEmailViewModelFactory)
    viewModel(definition = RecoveryConfirmationViewModelFactory)
    viewModel(definition = RecoveryNewPasswordViewModelFactory)
    viewModel(definition = ChangePasswordViewModelFactory)
    viewModel(definition = AccountViewModelDefinition)
    viewModel(definition = CurrencyDetailViewModelFactory)
    viewModel(definition = ConverterViewModelDefinition)
    viewModel(named(CurrencyListViewModelTag.VM_ALL.name), definition = CurrencyListAllViewModelFactory)
    viewModel(named(CurrencyListViewModelTag.VM_DEPOSIT.name), definition = CurrencyListDepositViewModelFactory)
}
