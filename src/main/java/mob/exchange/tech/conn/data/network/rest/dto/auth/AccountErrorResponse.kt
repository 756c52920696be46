/*
 * Turns the error body of a Retrofit response into the server's message. Any failure gives null.
 */
package mob.exchange.tech.conn.data.network.rest.dto.auth

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Response

/**
 * The error body of the account calls: the server's [message] for the user.
 */
class AccountErrorResponse(@SerializedName("message") val message: String? = null) {

    companion object {
        /** The error body of [response], or null when it has none that can be read. */
        fun of(response: Response<*>): AccountErrorResponse? = try {
            // string() consumes the error body, so it can be read only once. If there is no body,
            // fromJson gets null and returns null.
            Gson().fromJson(response.errorBody()?.string(), AccountErrorResponse::class.java)
        } catch (e: Exception) {
            // Read and parse failures both end here as null.
            null
        }
    }
}
