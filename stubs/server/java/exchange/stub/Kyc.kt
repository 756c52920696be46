// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the KYC service (a record per account of the account
// service: person and address with their field checks, a phone verified by a texted code, identity
// photos, and the review status, which moves to review once every step is in) and its REST routes.
// It stands in for the SMS gateway too: the codes it would text are kept in [Kyc.texts] and logged.
package exchange.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** A text message the service sent to [phone], carrying its verification [code]. */
class Sms(val phone: String, val code: String)

/** Refused fields (HTTP 422): the messages of each, by field name. */
class KycFieldsException(val errors: Map<String, List<String>>) : RuntimeException("Invalid fields")

/**
 * The KYC records, by the e-mail of their account. Each call acts with an access token of
 * [accounts]; an expired one is refused with [TOKEN_EXPIRED]. A record changes only while its
 * status is "init". All methods are thread-safe; [clock] gives the date that birthdays are checked
 * against.
 */
class Kyc(private val accounts: Accounts, private val clock: () -> LocalDate = LocalDate::now) {
    private class Record {
        val profile = HashMap<String, String>()
        var phone = ""
        var phoneVerified = false
        var code: String? = null
        val photos = LinkedHashMap<String, LinkedHashMap<String, ByteArray>>()
        var status = INIT
        var comment: String? = null
    }

    private val lock = Any()
    private val records = HashMap<String, Record>()
    private val random = SecureRandom()

    /** Every text sent, oldest first. */
    val texts: MutableList<Sms> = CopyOnWriteArrayList()

    /** The code of the last text to [phone] ("+<country code> <number>"), or null. */
    fun lastCode(phone: String): String? = texts.lastOrNull { it.phone == phone }?.code

    /** The record: the profile fields, `photos` by kind, `status`, and which `steps` are done. */
    fun record(accessToken: String?): Map<String, Any?> = synchronized(lock) {
        val record = record(accessToken, editing = false)
        PROFILE.associateWith<String, Any?> { record.profile[it] } + mapOf(
            "photos" to record.photoList(),
            "status" to record.status,
            "steps" to record.steps()
        )
    }

    /** Saves the profile's [fields] (blank ones clear theirs), unless one is refused. */
    fun updateProfile(accessToken: String?, fields: Map<String, String>) = synchronized(lock) {
        val record = record(accessToken, editing = true)
        val errors = LinkedHashMap<String, List<String>>()
        fun check(field: String, message: String, valid: (String) -> Boolean) {
            val value = fields[field].orEmpty().trim()
            if (value.isNotEmpty() && !valid(value)) errors[field] = listOf(message)
        }
        check("first_name", "Invalid first name") { NAME.matches(it) }
        check("last_name", "Invalid last name") { NAME.matches(it) }
        check("birthday", "You must be 18 or older") { adult(it) }
        check("nationality", "Unknown country") { it in COUNTRIES }
        check("address_1", "Invalid address") { it.length <= 100 }
        check("address_2", "Invalid address") { it.length <= 100 }
        check("city", "Invalid city") { it.length <= 60 && it.none(Char::isDigit) }
        check("zip", "Invalid postcode") { ZIP.matches(it) }
        check("country", "Unknown country") { it in COUNTRIES }
        if (errors.isNotEmpty()) throw KycFieldsException(errors)
        PROFILE.forEach { record.profile[it] = fields[it].orEmpty().trim() }
        record.review()
    }

    /** Saves the phone, not yet verified, and texts it a new code. */
    fun saveMobile(accessToken: String?, countryCode: String, phone: String) = synchronized(lock) {
        val record = record(accessToken, editing = true)
        val number = phone.filter { it.isDigit() }
        if (!COUNTRY_CODE.matches(countryCode) || phone.any { !it.isDigit() && it !in " -()" } || number.length !in 6..14) {
            throw AccountException(406, "Incorrect phone number")
        }
        record.phone = "+${countryCode.removePrefix("+")} $number"
        record.phoneVerified = false
        record.code = (0 until 6).joinToString("") { random.nextInt(10).toString() }
        texts += Sms(record.phone, record.code!!)
        Logger.getLogger(Kyc::class.java.name).info("text to ${record.phone}: code ${record.code}")
    }

    fun deleteMobile(accessToken: String?) = synchronized(lock) {
        val record = record(accessToken, editing = true)
        record.phone = ""
        record.phoneVerified = false
        record.code = null
    }

    /** Verifies the phone with the code last texted to it. */
    fun verifyMobile(accessToken: String?, code: String) = synchronized(lock) {
        val record = record(accessToken, editing = true)
        if (record.code == null || record.code != code.trim()) throw AccountException(406, "Verification code is incorrect")
        record.code = null
        record.phoneVerified = true
        record.review()
    }

    /** Adds a JPEG or PNG photo of [kind] (selfie, identity, address) under [name]; answers the photos. */
    fun addPhoto(accessToken: String?, kind: String, name: String, bytes: ByteArray): Map<String, Any> = synchronized(lock) {
        val record = record(accessToken, editing = true)
        if (kind !in PHOTO_KINDS) throw KycFieldsException(mapOf("type" to listOf("Unknown photo type")))
        val image = bytes.startsWith(0xFF, 0xD8, 0xFF) || bytes.startsWith(0x89, 0x50, 0x4E, 0x47)
        if (!image || bytes.size > MAX_PHOTO) throw KycFieldsException(mapOf("photo" to listOf("A JPEG or PNG photo up to 5 MB is needed")))
        record.photos.getOrPut(kind) { LinkedHashMap() }[name] = bytes
        record.review()
        record.photoList()
    }

    /** The photos of [kind] of the account of [email], as they were uploaded. */
    fun photos(email: String, kind: String): List<ByteArray> = synchronized(lock) {
        records[email.lowercase()]?.photos?.get(kind)?.values?.toList().orEmpty()
    }

    /** The review: `status`, and the reviewer's comment as `request_reason` (more is asked for) or `message`. */
    fun status(accessToken: String?): Map<String, Any?> = synchronized(lock) {
        val record = record(accessToken, editing = false)
        mapOf(
            "status" to record.status,
            "request_reason" to record.comment.takeIf { record.status == INFORMATION_REQUEST },
            "message" to record.comment.takeIf { record.status != INFORMATION_REQUEST }
        )
    }

    /** A rejected record, or one asked for more, opens for changes again. */
    fun resetStatus(accessToken: String?) = synchronized(lock) {
        val record = record(accessToken, editing = false)
        if (record.status != REJECTED && record.status != INFORMATION_REQUEST) throw AccountException(409, "The record is not rejected")
        record.status = INIT
        record.comment = null
    }

    /** The reviewer's decision on the record of [email]: "approved", "rejected" or "information_request". */
    fun review(email: String, status: String, comment: String? = null) = synchronized(lock) {
        val record = records[email.lowercase()]?.takeIf { it.status == PENDING } ?: throw AccountException(409, "No record under review")
        require(status in listOf(APPROVED, REJECTED, INFORMATION_REQUEST))
        record.status = status
        record.comment = comment
    }

    private fun record(accessToken: String?, editing: Boolean): Record {
        val record = records.getOrPut(accounts.holder(accessToken, TOKEN_EXPIRED)) { Record() }
        if (editing && record.status != INIT) throw AccountException(409, "The record is under review")
        return record
    }

    /** Every step in: the record goes to review. */
    private fun Record.review() {
        if (status == INIT && steps().values.all { it }) status = PENDING
    }

    private fun Record.steps() = mapOf(
        "mobile" to phoneVerified,
        "person" to listOf("first_name", "last_name", "birthday", "nationality").all { !profile[it].isNullOrEmpty() },
        "address" to listOf("address_1", "city", "zip", "country").all { !profile[it].isNullOrEmpty() },
        "identity" to PHOTO_KINDS.all { photos[it].orEmpty().isNotEmpty() }
    )

    private fun Record.photoList() = PHOTO_KINDS.associateWith { kind -> photos[kind].orEmpty().keys.map { mapOf("name" to it) } }

    private fun adult(birthday: String): Boolean {
        val date = runCatching { LocalDate.parse(birthday) }.getOrNull() ?: return false
        return date.year >= 1900 && !date.isAfter(clock().minusYears(18))
    }

    private fun ByteArray.startsWith(vararg bytes: Int) = size >= bytes.size && bytes.indices.all { this[it] == bytes[it].toByte() }

    companion object {
        const val TOKEN_EXPIRED = 420
        const val INIT = "init"
        const val PENDING = "pending"
        const val APPROVED = "approved"
        const val REJECTED = "rejected"
        const val INFORMATION_REQUEST = "information_request"
        const val MAX_PHOTO = 5 * 1024 * 1024

        /** The profile's fields, as the app's KycUpdateRequest names them. */
        val PROFILE = listOf("first_name", "last_name", "birthday", "nationality", "address_1", "address_2", "city", "zip", "country")
        val PHOTO_KINDS = listOf("selfie", "identity", "address")
        private val COUNTRIES = Locale.getISOCountries().toSet()
        private val NAME = Regex("\\p{L}[\\p{L} '\\-]{0,49}")
        private val ZIP = Regex("[A-Za-z0-9][A-Za-z0-9 \\-]{1,9}")
        private val COUNTRY_CODE = Regex("\\+?[0-9]{1,4}")
    }
}

/** The REST routes of [kyc] (`Authorization: Bearer <access token>`); errors answer `{"message"}`, 422 `{"errors"}`. */
internal fun kycRoutes(kyc: Kyc): Map<String, (RecordedRequest) -> MockResponse> {
    fun route(handle: (RecordedRequest, String?) -> Any?): (RecordedRequest) -> MockResponse = { request ->
        try {
            kycReply(200, handle(request, request.getHeader("Authorization")?.removePrefix("Bearer ")) ?: emptyMap<String, Any>())
        } catch (e: KycFieldsException) {
            kycReply(422, mapOf("errors" to e.errors))
        } catch (e: AccountException) {
            kycReply(e.status, mapOf("message" to e.message))
        } catch (e: RuntimeException) {
            kycReply(400, mapOf("message" to "Bad request"))
        }
    }
    fun RecordedRequest.json(): JsonObject = body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
    fun JsonObject.text(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    return mapOf(
        "GET /kyc" to route { _, token -> kyc.record(token) },
        "POST /kyc/profile" to route { request, token ->
            val body = request.json()
            kyc.updateProfile(token, Kyc.PROFILE.associateWith { body.text(it) })
            null
        },
        "POST /kyc/mobile" to route { request, token ->
            val body = request.json()
            kyc.saveMobile(token, body.text("country_code"), body.text("phone"))
            null
        },
        "DELETE /kyc/mobile" to route { _, token -> kyc.deleteMobile(token); null },
        "POST /kyc/mobile/verify" to route { request, token -> kyc.verifyMobile(token, request.json().text("code")); null },
        "POST /kyc/photo" to route { request, token ->
            // Multipart: the part "photo" carries the file and its name.
            val body = request.body.readByteArray().toResponseBody(request.getHeader("Content-Type").orEmpty().toMediaType())
            val photo = MultipartReader(body).use { reader ->
                generateSequence { reader.nextPart() }.map { part ->
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    Triple(PART_NAME.find(disposition)?.groupValues?.get(1), FILE_NAME.find(disposition)?.groupValues?.get(1), part.body.readByteArray())
                }.firstOrNull { it.first == "photo" }
            } ?: throw KycFieldsException(mapOf("photo" to listOf("No photo")))
            kyc.addPhoto(token, request.requestUrl?.queryParameter("type").orEmpty(), photo.second ?: "photo", photo.third)
        },
        "GET /kyc/status" to route { _, token -> kyc.status(token) },
        "POST /kyc/status/reset" to route { _, token -> kyc.resetStatus(token); null }
    )
}

private val PART_NAME = Regex(";\\s*name=\"([^\"]*)\"")
private val FILE_NAME = Regex(";\\s*filename=\"([^\"]*)\"")

private fun kycReply(status: Int, body: Any) = MockResponse()
    .setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(Json.gson.toJson(body))
