/*
 * Runs the session logout in the view model's coroutine scope. The result goes out through a
 * LiveData that passes on only results set after an observer subscribed.
 */
package mob.exchange.tech.conn.ui.fragments.auth.pin

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.domain.interactors.auth.session.ISessionInteractor

/**
 * The logout of the PIN screen: true when the server ended the session.
 */
class PinViewModel(private val interactor: ISessionInteractor) : ViewModel() {

    private val result = LogoutResult()

    val onLogout: LiveData<Boolean> = result

    fun logout() {
        // viewModelScope runs on the main dispatcher, so setting the value directly from the
        // coroutine is allowed.
        viewModelScope.launch { result.value = interactor.logout() }
    }

    /**
     * The PIN screens of a flow share this view model, so a result goes only to the observers that
     * were there when it came: a later PIN screen does not log out again.
     */
    private class LogoutResult : MutableLiveData<Boolean>() {
        private var results = 0

        override fun setValue(value: Boolean?) {
            results++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in Boolean>) {
            // Example: with two results already set, seen is 2. The stored value that LiveData
            // replays on subscribe is dropped, and only a third result reaches this observer.
            val seen = results
            super.observe(owner) { if (results > seen) observer.onChanged(it) }
        }
    }
}
