/*
 * Holds the state of a screen that moves an amount of one currency between two account types.
 * Callers set the allowed source and destination lists with setInitialState. setState then works
 * out a TransfersState on a background dispatcher and posts it, and available turns each posted
 * state into the two pickable lists. switchAccounts and transfer read that posted state and return
 * early while it is null, so a state must be posted before either does anything. transfer calls
 * the API, updates RXCache, re-posts the state and reports through transferComplete or onError.
 */
package mob.exchange.tech.conn.ui.fragments.transfer

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mob.exchange.tech.conn.data.cache.RXCache
import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.utils.AnalyticsManager

class TransferViewModel : ViewModel() {

    /**
     * Replaced by setInitialState and read by getTransfersState, findSourceFor and available.
     */
    private var initialAvailableSources: List<AccountType> = AccountType.getAvailableTypes()
    private var initialAvailableDestinations: List<AccountType> = AccountType.getAvailableTypes()

    val currencyId = MutableLiveData<String>()

    val state = MutableLiveData<TransfersState>()
    /**
     * With source A and destination B, the sources list drops B and the destinations list drops A,
     * so one account cannot be picked on both sides.
     */
    val available: LiveData<Pair<List<AccountType>, List<AccountType>>> = state.map {
        initialAvailableSources.filter { account -> account != it.destination } to
            initialAvailableDestinations.filter { account -> account != it.source }
    }

    val onError = MutableLiveData<OneTimeData<Throwable>>()
    val transferComplete = MutableLiveData<OneTimeData<TransfersCompletionResult>>()

    fun setInitialState(
        source: AccountType? = null,
        destination: AccountType? = null,
        availableSources: List<AccountType> = initialAvailableSources,
        availableDestinations: List<AccountType> = initialAvailableDestinations
    ) {
        initialAvailableSources = availableSources
        initialAvailableDestinations = availableDestinations
        setState(source, destination)
    }

    /**
     * postValue delivers later, so state.value still holds the old state right after this returns.
     */
    fun setState(source: AccountType? = null, destination: AccountType? = null): Job =
        viewModelScope.launch(Dispatchers.Default) {
            state.postValue(getTransfersState(source, destination))
        }

    private fun getTransfersState(
        preferredSource: AccountType?,
        preferredDestination: AccountType?
    ): TransfersState {

        val currentSource = state.value?.source
        var source = currentSource
        var destination = state.value?.destination

        // A preference is taken only if it is in the allowed list; a null or disallowed one keeps
        // the current side.
        if (preferredSource in initialAvailableSources) source = preferredSource
        if (preferredDestination in initialAvailableDestinations) destination =
            preferredDestination

        // first() throws if the allowed destinations list is empty.
        if (destination == null) destination = initialAvailableDestinations.first()
        // Falls back to the current source before searching for another one
        if (source == null || source == destination) {
            // Example: the source is A and destination B is given A as its preference. Source now
            // equals destination and currentSource is A, so findSourceFor(A) picks a new source.
            source = if (currentSource == null || currentSource == destination) findSourceFor(destination)
            else currentSource
        }

        return TransfersState(source, destination)
    }

    /**
     * Picks the first non-destination account whose balance string for the current currency is not
     * "0", else the first non-destination account.
     */
    private fun findSourceFor(destination: AccountType) =
        initialAvailableSources
            .filter { it != destination }
            .let { list -> list.find { it.getBalance(currencyId.value) != "0" } ?: list.first() }

    fun switchAccounts() {
        val (source, destination) = state.value ?: return
        // The swapped sides pass through the allowed-list checks, so a side that is not allowed on
        // the other list keeps its previous value.
        setState(destination, source)
        AnalyticsManager.sendEvent(source.switchEvent)
    }

    fun transfer(amountString: String?): Job = viewModelScope.launch(Dispatchers.IO) {
        // Stops silently if the amount does not parse or if the currency or state is missing.
        val amount = amountString?.toBigDecimalOrNull() ?: return@launch
        val coinId = currencyId.value ?: return@launch
        val (source, destination) = state.value ?: return@launch
        AnalyticsManager.sendEvent(destination.transferEvent)

        kotlin.runCatching { App.api.transfer(coinId, amount, source.id, destination.id) }
            .onSuccess { list ->
                RXCache.localTransfer(coinId, amount, source, destination)
                // Posting the same value makes available and every state observer run again after
                // the cache update.
                state.value?.let { value ->
                    state.postValue(value)    // Пинок для рефреша состояния свитчера
                }
                AnalyticsManager.sendEvent(
                    AnalyticsManager.Event.SuccessfulTransfer,
                    bundleOf("source" to source.id, "destination" to destination.id)
                )
                // Uses the first element of the list that the API returns.
                transferComplete.postValue(
                    OneTimeData(
                        TransfersCompletionResult(
                            list[0],
                            amount.toDouble(),
                            source,
                            destination
                        )
                    )
                )
            }
            .onFailure { onError.postValue(OneTimeData(it)) }
    }

}
