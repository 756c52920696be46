/*
 * Runs the session interactor's logout in viewModelScope and publishes its Boolean result through
 * onLogout, where observers see only the latest result.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.auth.session.ISessionInteractor

/**
 * The logout of the settings screen: true when the server ended the session.
 */
class SettingsViewModel(private val interactor: ISessionInteractor) : ViewModel() {

    private val result = MutableLiveData<Boolean>()

    val onLogout: LiveData<Boolean> = result

    fun logout() {
        // Each call launches its own coroutine, so two taps start two logouts. Coroutines still
        // running when the view model is cleared are cancelled, and their results are not
        // published.
        viewModelScope.launch { result.value = interactor.logout() }
    }
}
