package mob.exchange.tech.conn.data.repository.trading.order

/**
 * Futures orders through the trading stream ("futures_new_order").
 */
class FuturesPlaceOrderRepository : SpotPlaceOrderRepository("futures_new_order")
