package mob.exchange.tech.conn.domain.models.order

/**
 * The order type chosen on the margin trading page; MarginExchangeViewModel only keeps it.
 */
class OrderTypeSettings
