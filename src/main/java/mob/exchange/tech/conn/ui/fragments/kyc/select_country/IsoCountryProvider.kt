/*
 * Implemented by a fragment that hosts KycSelectCountryDialog; the dialog delivers its pick only
 * when its parent implements this.
 */
package mob.exchange.tech.conn.ui.fragments.kyc.select_country

import mob.exchange.tech.conn.domain.models.kyc.IsoCountry

/** Takes the country the user picked in KycSelectCountryDialog. */
interface IsoCountryProvider {
    fun provideIsoCountry(isoCountry: IsoCountry)
}
