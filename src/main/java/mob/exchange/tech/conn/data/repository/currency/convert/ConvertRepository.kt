/*
 * Hands the conversion to API.convert unchanged; the amount stays text.
 */
package mob.exchange.tech.conn.data.repository.currency.convert

import mob.exchange.tech.conn.data.network.rest.datasource.API

class ConvertRepository(private val api: API) : IConvertRepository {

    override fun convert(from: String, to: String, amount: String) = api.convert(from, to, amount)
}
