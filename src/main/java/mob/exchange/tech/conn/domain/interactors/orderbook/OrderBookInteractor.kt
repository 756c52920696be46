/*
 * Hands back the repository's order-book stream unchanged, adding no threading or mapping.
 */
package mob.exchange.tech.conn.domain.interactors.orderbook

import mob.exchange.tech.conn.data.repository.orderbook.IOrderBookRepository

class OrderBookInteractor(private val repository: IOrderBookRepository) : IOrderBookInteractor {

    override fun subscribeToOrderBook(symbol: String) = repository.subscribeToOrderBook(symbol)
}
