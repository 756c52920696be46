package mob.exchange.tech.conn.data.network.rest.dto

/**
 * Extra data of a transaction; the app reads none of it.
 */
class Meta
