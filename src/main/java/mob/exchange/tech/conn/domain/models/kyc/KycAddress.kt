/*
 * The fields are fixed at construction, so a change to the step's data means a new instance.
 */
package mob.exchange.tech.conn.domain.models.kyc

import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData

/**
 * The address step's data; [saveResult] holds the results of its last save, handed out once.
 */
class KycAddress(
    val addressFirst: String = "",
    val addressSecond: String = "",
    val city: String = "",
    val postcode: String = "",
    val country: IsoCountry? = null,
    saveResult: ArrayList<KycSaveAddressResult> = ArrayList()
) : KycFillingChecker {

    /**
     * Wrapped so that the first read of once takes the list and every later read gives null.
     */
    val saveResult: OneTimeData<ArrayList<KycSaveAddressResult>> = OneTimeData(saveResult)

    /** The second address line is optional. */
    override val isFilled: Boolean
        get() = addressFirst.isNotEmpty() && city.isNotEmpty() && postcode.isNotEmpty() && country != null
}
