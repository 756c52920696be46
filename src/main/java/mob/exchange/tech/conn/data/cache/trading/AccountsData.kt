/*
 * Holds one account set, either margin or futures, as an immutable map by symbol inside a
 * BehaviorRelay. Snapshots replace the whole map. handleUpdate copies the current map with one
 * account added or replaced, and accepts the copy, so subscribers see every change as a new map.
 * The relay always holds a map, so the current value can be read at any time.
 */
package mob.exchange.tech.conn.data.cache.trading

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import mob.exchange.tech.conn.data.network.sockets.dto.response.margin.Account

/**
 * The margin or the futures accounts of the trading stream, by symbol; none until a snapshot says
 * otherwise.
 */
class AccountsData {

    /**
     * An empty default means relay.value is never null, which is what the !! reads rely on.
     */
    private val relay = BehaviorRelay.createDefault<Map<String, Account>>(mapOf())

    /** The accounts now, then after each snapshot. */
    val accounts: Observable<Map<String, Account>> get() = relay

    /**
     * Reads the current map directly, without subscribing; it returns null for a symbol that has
     * no account.
     */
    fun getAccount(symbol: String): Account? = relay.value!![symbol]

    /**
     * The snapshot replaces all accounts. An empty JsonObject gives an empty map, which is how
     * TradingData clears them.
     */
    fun handleSnapshot(snapshot: JsonElement) = relay.accept(gson.fromJson(snapshot, ACCOUNTS))

    /** Takes in one account, as the answer to its update gave it. */
    fun handleUpdate(account: Account) = relay.accept(relay.value!! + (account.symbol to account))

    private companion object {
        val gson = Gson()
        val ACCOUNTS = object : TypeToken<Map<String, Account>>() {}.type
    }
}
