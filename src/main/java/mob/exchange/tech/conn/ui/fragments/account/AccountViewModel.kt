/*
 * Turns the account interactor's callbacks into LiveData for AccountFragment. It registers as the
 * interactor's listener when created and passes onCleared on when it goes. The login state is
 * mapped from the shared RXCache event, so it matches what MainActivity observes.
 */
package mob.exchange.tech.conn.ui.fragments.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.data.shedulers.EstimateBalance
import mob.exchange.tech.conn.domain.interactors.account.IAccountInteractor
import mob.exchange.tech.conn.domain.models.account.CurrencyBalances

class AccountViewModel(
    private val interactor: IAccountInteractor
) : ViewModel(), IAccountInteractor.Listener {

    /** Whether an account is logged in; no value until a login or logout tells. */
    val isLoggedIn: LiveData<Boolean> = Transformations.map(RXCache.isLoggedIn) { it.value }

    /**
     * Set together with balances, estimate first, on each update. Setting a LiveData value this
     * way must happen on the main thread, so the interactor has to call back on it.
     */
    val estimate = MutableLiveData<EstimateBalance>()
    val balances = MutableLiveData<List<CurrencyBalances>>()

    init {
        // Registered once per view model, so a rebuilt fragment view reuses the same subscription.
        interactor.subscribe(this)
    }

    override fun onBalancesUpdate(estimate: EstimateBalance, balances: List<CurrencyBalances>) {
        this.estimate.value = estimate
        this.balances.value = balances
    }

    override fun onCleared() {
        super.onCleared()
        // Lets the interactor release what it holds for this listener once the screen's owner is
        // gone.
        interactor.onCleared()
    }
}
