/*
 * Declares the KYC steps' country list and a lookup of one country by its two-letter code.
 */
package mob.exchange.tech.conn.data.repository.kyc.iso_country

import mob.exchange.tech.conn.domain.models.kyc.IsoCountry

/** The countries the KYC steps offer, by name. */
interface IKycIsoCountryRepository {

    fun getCountries(): List<IsoCountry>

    /** The country of the ISO alpha-2 [codeV2], or null. */
    fun getCountry(codeV2: String?): IsoCountry?
}
