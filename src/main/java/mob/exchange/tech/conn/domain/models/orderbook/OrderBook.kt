/*
 * Maintains an order book as two price-sorted maps, one for asks and one for bids, keyed by price
 * as Double. merge applies incremental level updates to both sides. The getters copy out up to a
 * limit of levels: asks lowest price first, bids highest first.
 */
package mob.exchange.tech.conn.domain.models.orderbook

import java.math.BigDecimal
import java.util.concurrent.ConcurrentSkipListMap

import mob.exchange.tech.conn.data.network.sockets.dto.response.orderbook.AskBid
import mob.exchange.tech.conn.utils.extensions.isZero

class OrderBook {

    private val ask: ConcurrentSkipListMap<Double, AskBid> = ConcurrentSkipListMap()
    private val bid: ConcurrentSkipListMap<Double, AskBid> = ConcurrentSkipListMap()


    fun merge(askList: List<List<BigDecimal>>, bidList: List<List<BigDecimal>>) {
        addNewAsk(askList)
        addNewBid(bidList)
    }

    private fun addNewAsk(askList: List<List<BigDecimal>>) {
        askList.forEach {
            // Each entry is read as [price, amount]. A zero amount removes that level and any
            // other amount replaces it. Prices that are equal as Double share one key, so 1.0 and
            // 1.00 are the same level.
            if (it[1].isZero()) {
                ask.remove(it[0].toDouble())
            } else {
                ask[it[0].toDouble()] = AskBid(it[0], it[1].toDouble())
            }
        }
    }

    private fun addNewBid(bidList: List<List<BigDecimal>>) {
        bidList.forEach {
            if (it[1].isZero()) {
                bid.remove(it[0].toDouble())
            } else {
                bid[it[0].toDouble()] = AskBid(it[0], it[1].toDouble())
            }
        }
    }

    fun getAskList(limit: Int = ask.values.size): List<AskBid> {
        val arr = mutableListOf<AskBid>()

        var record = 0
        ask.values.forEach {
            if (record < limit) {
                arr.add(it)
                record++
            }
        }

        return arr
    }

    // Bids are returned from the highest price down
    fun getBidList(limit: Int = bid.values.size): List<AskBid> {
        val arr = mutableListOf<AskBid>()
        val list: ArrayList<AskBid> = ArrayList<AskBid>(bid.values)

        // Counts back from the end of the ascending copy: prices 1, 2, 3 with limit 2 give 3 then
        // 2. A limit above the size stops once the index would drop below 0.
        for (i in 1..limit)
            if (list.size - i >= 0) arr.add(list[list.size - i])

        return arr
    }



}
