/*
 * Holds personal details for KYC and counts them as filled once every text field is non-empty and
 * a nationality is set. It also converts birthdays between a slash form and a dash form. Save
 * results are wrapped in OneTimeData.
 */
package mob.exchange.tech.conn.domain.models.kyc

import mob.exchange.tech.conn.domain.models.common.single_event.OneTimeData

class KycPerson(
    val firstName: String = "",
    val lastName: String = "",
    val birthDay: String = "",
    val nationality: IsoCountry? = null,
    saveResult: ArrayList<KycSavePersonResult> = ArrayList()
) :
    KycFillingChecker {

    /**
     * Wrapping the constructor parameter here means callers reach the list only through
     * OneTimeData.
     */
    val saveResult: OneTimeData<ArrayList<KycSavePersonResult>> = OneTimeData(saveResult)

    override val isFilled: Boolean
        get() = firstName.isNotEmpty()
                && lastName.isNotEmpty()
                && birthDay.isNotEmpty()
                && nationality != null

    companion object {
        // "a/b/c" -> "c-a-b"; returns "" if the input has too few parts
        fun formatFromUi(inputBirthDay: String): String {
            return try {
                // For example, "01/31/1990" gives "1990-01-31"; any parts beyond the third are
                // ignored.
                val s = inputBirthDay.split("/")
                "${s[2]}-${s[0]}-${s[1]}"
            } catch (e: Exception) {
                ""
            }
        }

        // "a-b-c" -> "b/c/a"; returns "" if the input has too few parts
        fun formatForUi(inputBirthDay: String): String {
            return try {
                val s = inputBirthDay.split("-")
                "${s[1]}/${s[2]}/${s[0]}"
            } catch (e: Exception) {
                ""
            }
        }
    }
}
