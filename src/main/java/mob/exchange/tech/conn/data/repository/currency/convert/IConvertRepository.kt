package mob.exchange.tech.conn.data.repository.currency.convert

import io.reactivex.Single

/**
 * Converts one currency into another in the main account.
 */
interface IConvertRepository {

    /** Converts [amount] of [from] into [to]; the ids of the conversion's transactions. */
    fun convert(from: String, to: String, amount: String): Single<List<String>>
}
