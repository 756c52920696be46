package mob.exchange.tech.conn.data.network.rest.dto

/**
 * A filled or cancelled order of the account's history; its fields join with the reports.
 */
class OrderHistoryResponse
