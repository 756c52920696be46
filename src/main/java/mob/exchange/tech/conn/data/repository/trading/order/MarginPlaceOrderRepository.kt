package mob.exchange.tech.conn.data.repository.trading.order

/**
 * Margin orders through the trading stream ("margin_new_order").
 */
class MarginPlaceOrderRepository : SpotPlaceOrderRepository("margin_new_order")
