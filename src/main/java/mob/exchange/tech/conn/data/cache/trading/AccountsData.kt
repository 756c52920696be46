package mob.exchange.tech.conn.data.cache.trading

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account

/**
 * The margin or futures accounts of the trading stream, by symbol.
 */
class AccountsData {

    private val relay = BehaviorRelay.createDefault<Map<String, Account>>(mapOf())

    /**
     * All accounts now, then after each change.
     */
    val accounts: Observable<Map<String, Account>> get() = relay

    fun getAccount(symbol: String): Account? = relay.value!![symbol]

    fun handleSnapshot(list: List<Account>) = relay.accept(list.associateBy { it.symbol })

    fun handleUpdate(account: Account) = relay.accept(relay.value!! + (account.symbol to account))
}
