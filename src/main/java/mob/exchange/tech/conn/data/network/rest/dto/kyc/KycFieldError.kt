/*
 * Parses a 422 KYC answer into field names mapped to their messages. Gson returns null for an
 * empty body, which is replaced with an empty instance.
 */
package mob.exchange.tech.conn.data.network.rest.dto.kyc

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The body of a 422 answer: the messages of each refused field, by field name, in the server's
 * order.
 */
class KycFieldError(@SerializedName("errors") val errors: Map<String, List<String>> = emptyMap()) {

    /**
     * Each call builds a new Gson instance.
     */
    companion object {
        /** Throws on malformed JSON; an empty body gives no errors. */
        fun getInstance(json: String): KycFieldError = Gson().fromJson(json, KycFieldError::class.java) ?: KycFieldError()
    }
}
