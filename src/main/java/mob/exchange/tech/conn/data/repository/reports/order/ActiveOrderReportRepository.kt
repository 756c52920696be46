/*
 * Reads every active spot order in one REST call, turns each entry into an Order and cuts one page
 * from the list sorted by updatedAt, newest first.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import com.google.gson.Gson
import io.reactivex.Single
import mob.exchange.tech.conn.data.network.sockets.dto.response.order.Order
import mob.exchange.tech.conn.ui.App
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData

/**
 * The account's spot orders that rest in the books, newest first, from the REST API.
 */
class ActiveOrderReportRepository : IOrderReportRepository {

    /**
     * Each API entry becomes an Order by serialising it to a JSON tree and reading that tree back.
     */
    private val gson = Gson()

    /**
     * Only the first answer is taken. With 25 orders, offset 20 and limit 10 give the five oldest.
     */
    override fun getOrders(limit: Int, filterData: FilterData, offset: Int): Single<List<Order>> =
        App.api.getActiveSpotOrders().firstOrError().map { orders ->
            orders.map { gson.fromJson(gson.toJsonTree(it), Order::class.java) }
                .sortedByDescending { it.updatedAt }.drop(offset).take(limit)
        }
}
