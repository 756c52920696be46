// Stand-in for the exchange's REST and WebSocket server, used by the app's start command and tests;
// runs on 127.0.0.1 inside the JVM. This file: the account service (sign-up with e-mail
// confirmation, login with an optional two-factor code, sessions and access tokens that expire and
// renew, logout, password reset and change, an API key pair per account, two-factor entries: created,
// confirmed by the backup code and the e-mail, checked by TOTP, deleted) and its REST routes. It stands in
// for the mail server too: the e-mails it would send are kept in [Accounts.mails] and logged.
package exchange.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Logger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** An e-mail the service sent to [to], carrying a confirmation or password-reset [token]. */
class Mail(val to: String, val subject: String, val token: String)

/** A refused request: the HTTP [status], an error [code] where the app tells it apart, the [message]. */
class AccountException(val status: Int, message: String, val code: String? = null) : RuntimeException(message)

/** What a login grants: the access token, the session that renews it, and the API key pair. */
class Grant(val accessToken: String, val session: String, val apiKey: String, val secretKey: String)

/**
 * The accounts, by e-mail. All methods are thread-safe. [clock] gives epoch ms; access tokens live
 * [ACCESS_TTL] ms, sessions [SESSION_TTL] ms, and a login waits [OTP_TTL] ms for its two-factor code.
 */
class Accounts(private val clock: () -> Long = System::currentTimeMillis) {
    private class Account(val email: String, var passwordHash: String) {
        var confirmed = false
        val otps = ArrayList<TwoFa>()
        val apiKey = randomToken()
        val secretKey = randomToken()

        /** Two-factor authentication is on while an entry is active. */
        val otpOn get() = otps.any { it.active }
    }

    /** A two-factor entry: its authenticator [secret] is also its backup code. */
    private class TwoFa(val id: Long, val name: String, val secret: String) {
        var active = false
    }

    private class Expiring(val account: Account, var expiresAt: Long)

    private val lock = Any()
    /**
     * Accounts, tokens and sessions live only in these maps, so they last only as long as this
     * object, unlike a real exchange's account store.
     */
    private val accounts = HashMap<String, Account>()
    private val confirmTokens = HashMap<String, Account>()
    private val resetTokens = HashMap<String, Account>()
    private val otpTokens = HashMap<String, Expiring>()
    private val accessTokens = HashMap<String, Expiring>()
    private val sessions = HashMap<String, Expiring>()
    private val otpConfirmTokens = HashMap<String, TwoFa>()
    private var nextOtpId = 1L

    /** Every e-mail sent, oldest first. */
    val mails: MutableList<Mail> = CopyOnWriteArrayList()

    /** The token of the last e-mail to [email], or null. */
    fun lastToken(email: String): String? = mails.lastOrNull { it.to == email.lowercase() }?.token

    /** Opens an account with [email] and [password] and e-mails its confirmation token. */
    fun register(email: String, password: String) = synchronized(lock) {
        val key = email.lowercase()
        if (!EMAIL.matches(key)) throw AccountException(400, "Invalid e-mail")
        checkPassword(password)
        if (key in accounts) throw AccountException(409, "E-mail is already registered")
        val account = Account(key, hash(password))
        accounts[key] = account
        mailConfirmation(account)
    }

    /** E-mails a new confirmation token; the earlier one no longer confirms. */
    fun resend(email: String) = synchronized(lock) {
        val account = account(email)
        if (account.confirmed) throw AccountException(409, "E-mail is already confirmed", EMAIL_CONFIRMED)
        mailConfirmation(account)
    }

    fun confirm(token: String) = synchronized(lock) {
        val account = confirmTokens.remove(token) ?: throw AccountException(400, "Invalid or used confirmation code")
        account.confirmed = true
    }

    /** A login: its grant, or, with two-factor authentication on, the token for [loginOtp]. */
    fun login(email: String, password: String): Any = synchronized(lock) {
        val account = accounts[email.lowercase()]?.takeIf { it.passwordHash == hash(password) }
            ?: throw AccountException(401, "Wrong e-mail or password")
        if (!account.confirmed) throw AccountException(403, "E-mail is not confirmed")
        if (!account.otpOn) return grant(account)
        val token = randomToken()
        otpTokens[token] = Expiring(account, clock() + OTP_TTL)
        mapOf("otp_token" to token)
    }

    fun loginOtp(otpToken: String, code: String): Grant = synchronized(lock) {
        val pending = otpTokens[otpToken]?.takeIf { it.expiresAt > clock() }
            ?: throw AccountException(401, "The login expired. Log in again.")
        if (!pending.account.checkOtp(code)) throw AccountException(401, "Wrong code")
        otpTokens.remove(otpToken)
        grant(pending.account)
    }

    /** Renews the access token of [session]; the session is replaced by a new one. */
    fun refresh(session: String, otp: String?): Grant = synchronized(lock) {
        val current = sessions[session]?.takeIf { it.expiresAt > clock() } ?: throw AccountException(401, "Session expired")
        if (otp != null && current.account.otpOn && !current.account.checkOtp(otp)) throw AccountException(401, "Wrong code")
        sessions.remove(session)
        grant(current.account)
    }

    /** Ends [session]: it renews no access token any more. */
    fun logout(session: String) {
        synchronized(lock) { sessions.remove(session) ?: throw AccountException(401, "Session expired") }
    }

    /** E-mails a password-reset token to [email]. */
    fun recover(email: String) = synchronized(lock) {
        val account = account(email)
        val token = randomToken().take(8)
        resetTokens[token] = account
        send(Mail(account.email, "Password reset", token))
    }

    fun resetPassword(token: String, password: String) = synchronized(lock) {
        checkPassword(password)
        val account = resetTokens.remove(token) ?: throw AccountException(400, "Invalid or used reset code")
        account.passwordHash = hash(password)
    }

    /** Changes the password of the account that [accessToken] acts for. */
    fun changePassword(accessToken: String?, oldPassword: String, newPassword: String) = synchronized(lock) {
        val account = authorize(accessToken)
        if (account.passwordHash != hash(oldPassword)) throw AccountException(400, "The current password is wrong")
        checkPassword(newPassword)
        account.passwordHash = hash(newPassword)
    }

    /** True when [apiKey] and [secretKey] are the key pair of a confirmed account. */
    fun checkKeys(apiKey: String?, secretKey: String?): Boolean = owner(apiKey, secretKey) != null

    /** The e-mail of the confirmed account whose key pair [apiKey] and [secretKey] are, or null. */
    fun owner(apiKey: String?, secretKey: String?): String? = synchronized(lock) {
        accounts.values.firstOrNull { it.confirmed && it.apiKey == apiKey && it.secretKey == secretKey }?.email
    }

    /** Turns two-factor authentication on for [email]; returns the authenticator's base32 secret. */
    fun enableOtp(email: String): String = synchronized(lock) {
        newOtp(account(email)).also { it.active = true }.secret
    }

    /** The two-factor entries of the account: `id`, `name`, `status` ("active" or "not_active"). */
    fun otpList(accessToken: String?): List<Map<String, Any>> = synchronized(lock) {
        authorize(accessToken).otps.map { mapOf("id" to it.id, "name" to it.name, "status" to if (it.active) "active" else "not_active") }
    }

    /**
     * A new, not yet active entry in place of an earlier unfinished one; while two-factor
     * authentication is on, [code] must be the code of an active entry.
     */
    fun createOtp(accessToken: String?, code: String): Map<String, Any> = synchronized(lock) {
        val account = authorize(accessToken)
        if (account.otpOn && !account.checkOtp(code)) throw AccountException(400, "Wrong code")
        account.otps.removeIf { !it.active }
        val otp = newOtp(account)
        mapOf("id" to otp.id, "backup_code" to otp.secret, "link" to "otpauth://totp/Exchange:${account.email}?secret=${otp.secret}&issuer=Exchange")
    }

    /** The user shows the entry's [backupCode] was saved; the confirmation token is e-mailed. */
    fun confirmOtp(accessToken: String?, id: Long, backupCode: String) = synchronized(lock) {
        val account = authorize(accessToken)
        val otp = account.otps.find { it.id == id && !it.active } ?: throw AccountException(404, "No such two-factor entry")
        if (backupCode.trim().uppercase() != otp.secret) throw AccountException(400, "The backup code does not match")
        otpConfirmTokens.values.removeIf { it == otp }
        val token = randomToken().take(8)
        otpConfirmTokens[token] = otp
        send(Mail(account.email, "Confirm two-factor authentication", token))
    }

    /**
     * Turns the entry of the e-mailed [token] on when [code] is its authenticator's code; answers a
     * new access token, issued after the code was shown.
     */
    fun verifyOtp(accessToken: String?, token: String, code: String): Map<String, String> = synchronized(lock) {
        val account = authorize(accessToken)
        val otp = otpConfirmTokens[token]?.takeIf { it in account.otps } ?: throw AccountException(400, "Invalid or used confirmation code")
        if (!Totp.check(otp.secret, code, clock())) throw AccountException(400, "Wrong code")
        otpConfirmTokens.remove(token)
        otp.active = true
        val newToken = randomToken()
        accessTokens[newToken] = Expiring(account, clock() + ACCESS_TTL)
        mapOf("access_token" to newToken)
    }

    /** Deletes the entry [id] when [code] is its authenticator's code. */
    fun deleteOtp(accessToken: String?, id: Long, code: String) = synchronized(lock) {
        val account = authorize(accessToken)
        val otp = account.otps.find { it.id == id } ?: throw AccountException(404, "No such two-factor entry")
        if (!Totp.check(otp.secret, code, clock())) throw AccountException(400, "Wrong code")
        account.otps.remove(otp)
    }

    /** The e-mail of the account that [accessToken] acts for; an expired token is refused with [expiredStatus]. */
    fun holder(accessToken: String?, expiredStatus: Int = 401): String = synchronized(lock) {
        val token = accessTokens[accessToken] ?: throw AccountException(401, "Not logged in")
        if (token.expiresAt <= clock()) throw AccountException(expiredStatus, "Access token expired")
        token.account.email
    }

    /** Lets every access token issued so far run out, as if their time had passed. */
    fun expireAccessTokens() = synchronized(lock) {
        accessTokens.values.forEach { it.expiresAt = clock() }
    }

    private fun Account.checkOtp(code: String) = otps.any { it.active && Totp.check(it.secret, code, clock()) }

    private fun newOtp(account: Account) = TwoFa(nextOtpId++, "Authenticator ${account.otps.size + 1}", Totp.newSecret()).also { account.otps += it }

    private fun account(email: String) = accounts[email.lowercase()] ?: throw AccountException(404, "No account with this e-mail")

    private fun authorize(accessToken: String?): Account {
        val token = accessTokens[accessToken] ?: throw AccountException(401, "Not logged in")
        if (token.expiresAt <= clock()) throw AccountException(401, "Access token expired")
        return token.account
    }

    private fun grant(account: Account): Grant {
        val now = clock()
        val grant = Grant(randomToken(), randomToken(), account.apiKey, account.secretKey)
        accessTokens[grant.accessToken] = Expiring(account, now + ACCESS_TTL)
        sessions[grant.session] = Expiring(account, now + SESSION_TTL)
        return grant
    }

    private fun mailConfirmation(account: Account) {
        confirmTokens.values.removeIf { it == account }
        val token = randomToken().take(8)
        confirmTokens[token] = account
        send(Mail(account.email, "Confirm your e-mail", token))
    }

    private fun send(mail: Mail) {
        mails += mail
        Logger.getLogger(Accounts::class.java.name).info("mail to ${mail.to}: ${mail.subject}, code ${mail.token}")
    }

    private fun checkPassword(password: String) {
        if (password.length < MIN_PASSWORD) throw AccountException(400, "The password must have at least $MIN_PASSWORD characters")
    }

    companion object {
        const val ACCESS_TTL = 15 * 60_000L
        const val SESSION_TTL = 30 * 24 * 3_600_000L
        const val OTP_TTL = 5 * 60_000L
        const val MIN_PASSWORD = 8
        const val EMAIL_CONFIRMED = "email_confirmed"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val random = SecureRandom()

        private fun randomToken() = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }

        private fun hash(password: String) =
            MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

/** Time-based one-time passwords (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) with base32 secrets. */
object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
    private const val STEP = 30_000L

    fun newSecret(): String = ByteArray(10).also(SecureRandom()::nextBytes).let { bytes ->
        val bits = bytes.joinToString("") { (it.toInt() and 0xff).toString(2).padStart(8, '0') }
        bits.chunked(5).joinToString("") { ALPHABET[it.padEnd(5, '0').toInt(2)].toString() }
    }

    /** The code for [timeMs]. */
    fun code(secret: String, timeMs: Long): String {
        val bits = secret.uppercase().filter { it in ALPHABET }.map { ALPHABET.indexOf(it).toString(2).padStart(5, '0') }.joinToString("")
        val key = bits.chunked(8).filter { it.length == 8 }.map { it.toInt(2).toByte() }.toByteArray()
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key, "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMs / STEP).array())
        val offset = hash.last().toInt() and 0xf
        val value = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return (value % 1_000_000).toString().padStart(6, '0')
    }

    /** True when [code] is the code of [timeMs] or of the step before or after it. */
    fun check(secret: String, code: String, timeMs: Long) = (-1..1).any { code(secret, timeMs + it * STEP) == code }
}

/** The REST routes of [accounts]; errors answer `{"code", "message"}`. */
internal fun accountRoutes(accounts: Accounts): Map<String, (RecordedRequest) -> MockResponse> {
    fun route(handle: (RecordedRequest, JsonObject) -> Any?): (RecordedRequest) -> MockResponse = { request ->
        try {
            val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
            reply(200, handle(request, body) ?: emptyMap<String, Any>())
        } catch (e: AccountException) {
            reply(e.status, mapOf("code" to e.code, "message" to e.message))
        } catch (e: RuntimeException) {
            reply(400, mapOf("code" to null, "message" to "Bad request"))
        }
    }
    fun JsonObject.text(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    fun RecordedRequest.bearer() = getHeader("Authorization")?.removePrefix("Bearer ")
    return mapOf(
        "POST /account/auth/register" to route { _, body -> accounts.register(body.text("email"), body.text("password")) ; null },
        "POST /account/auth/resend" to route { _, body -> accounts.resend(body.text("email")); null },
        "POST /account/auth/confirm" to route { request, _ -> accounts.confirm(request.requestUrl?.queryParameter("token").orEmpty()); null },
        "POST /account/auth/login" to route { _, body -> accounts.login(body.text("email"), body.text("password")).json() },
        "POST /account/auth/login/otp" to route { _, body -> accounts.loginOtp(body.text("otp_token"), body.text("code")).json() },
        "POST /account/auth/password/recovery" to route { _, body -> accounts.recover(body.text("email")); null },
        "POST /account/auth/password/reset" to route { _, body -> accounts.resetPassword(body.text("token"), body.text("password")); null },
        "POST /account/password" to route { request, body ->
            accounts.changePassword(request.bearer(), body.text("old_password"), body.text("new_password"))
            null
        },
        "GET /account/otp" to route { request, _ -> accounts.otpList(request.bearer()) },
        "POST /account/otp" to route { request, body -> accounts.createOtp(request.bearer(), body.text("code")) },
        "POST /account/otp/confirm" to route { request, body ->
            accounts.confirmOtp(request.bearer(), body.text("id").toLong(), body.text("backup_code"))
            null
        },
        "POST /account/otp/verify" to route { request, body -> accounts.verifyOtp(request.bearer(), body.text("token"), body.text("code")) },
        "POST /account/otp/delete" to route { request, body ->
            accounts.deleteOtp(request.bearer(), body.text("id").toLong(), body.text("code"))
            null
        },
        "POST /account/session/refresh" to route { _, body ->
            accounts.refresh(body.text("session"), body.get("otp")?.takeIf { it.isJsonPrimitive }?.asString).json()
        },
        "POST /account/session/logout" to route { _, body -> accounts.logout(body.text("session")); null }
    )
}

private fun Any.json(): Any = if (this is Grant) {
    mapOf("access_token" to accessToken, "session" to session, "api_key" to apiKey, "secret_key" to secretKey)
} else this

private fun reply(status: Int, body: Any) = MockResponse()
    .setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(Json.gson.toJson(body))
