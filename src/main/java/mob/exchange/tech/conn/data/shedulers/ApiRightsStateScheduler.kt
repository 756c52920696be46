/*
 * Mirrors RXCache.accessBalanceDenied into LiveData. A daemon timer polls the flag and posts a new
 * state only when it differs from the one held.
 */
package mob.exchange.tech.conn.data.shedulers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Timer
import java.util.TimerTask
import mob.exchange.tech.conn.data.cache.RXCache

/**
 * What the account's API key may do, as the exchange's answers show it. The key may read payment
 * information (balances, history) while BalanceScheduler's requests succeed: a refusal sets
 * RXCache.accessBalanceDenied, the next balance snapshot clears it. Checked every 2000 ms on a
 * daemon timer.
 */
class ApiRightsStateScheduler {

    enum class State { ALLOWED, DENIED }

    enum class ApiRights { WITHDRAW, PAYMENT_INFORMATION }

    /**
     * Starts from the state at construction, so observers have a value before the first tick.
     */
    private val paymentInformation = MutableLiveData(state())

    /**
     * The rights known so far; WITHDRAW is not among them until withdrawals tell of it.
     */
    val accessKeys: Map<ApiRights, LiveData<State>> = mapOf(ApiRights.PAYMENT_INFORMATION to paymentInformation)

    init {
        // A daemon thread does not keep the process alive. The first check runs one period after
        // construction.
        Timer("api rights timer", true).scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // postValue is used because the timer runs off the main thread. An unchanged state
                // is not posted again.
                state().takeIf { it != paymentInformation.value }?.let(paymentInformation::postValue)
            }
        }, PERIOD, PERIOD)
    }

    private fun state() = if (RXCache.accessBalanceDenied) State.DENIED else State.ALLOWED

    companion object {
        private const val PERIOD = 2000L

        /** The payment-information right by the same rule, for callers without the instance. */
        val paymentInformation: State
            get() = if (RXCache.accessBalanceDenied) State.DENIED else State.ALLOWED
    }
}
