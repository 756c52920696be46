package mob.exchange.tech.conn.data.network.rest.dto

/**
 * The futures configs, keyed by symbol.
 */
class ConfigsResponse : HashMap<String, ConfigResponse>()
