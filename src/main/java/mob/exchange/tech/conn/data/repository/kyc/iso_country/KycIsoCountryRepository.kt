/*
 * Parses the country asset once, on first use, into IsoCountry rows that both methods share.
 */
package mob.exchange.tech.conn.data.repository.kyc.iso_country

import com.google.gson.Gson
import mob.exchange.tech.conn.domain.models.kyc.IsoCountry
import mob.exchange.tech.conn.ui.App

/**
 * Reads the countries from the asset `iso_countries` (ISO 3166-1 names and codes with their
 * calling codes): rows of name, alpha-2, alpha-3 and calling code.
 */
class KycIsoCountryRepository : IKycIsoCountryRepository {

    /**
     * Each row must hold at least four strings; a shorter row throws on first access.
     */
    private val all: List<IsoCountry> by lazy {
        App.instance.assets.open("iso_countries").reader().use { reader ->
            Gson().fromJson(reader, Array<Array<String>>::class.java).map { IsoCountry(it[0], it[1], it[2], it[3]) }
        }
    }

    override fun getCountries(): List<IsoCountry> = all

    /**
     * A linear search that returns the first match.
     */
    override fun getCountry(codeV2: String?): IsoCountry? = all.find { it.codeV2 == codeV2 }
}
