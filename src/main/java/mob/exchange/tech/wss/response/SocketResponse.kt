/*
 * Gives every stream message one shape mapped by Gson; fields absent from the JSON stay null, and
 * the data parts stay raw JSON for callers to read.
 */
package mob.exchange.tech.wss.response

import com.google.gson.JsonElement

/**
 * Any message of the exchange's streams: a reply to a request ([id], [method], [result] or
 * [error]) or a channel's data ([ch] with [snapshot], [update] or [data], each keyed by symbol).
 */
class SocketResponse(
    val id: Int? = null,
    val method: String? = null,
    val result: JsonElement? = null,
    val error: JsonElement? = null,
    val ch: String? = null,
    val snapshot: JsonElement? = null,
    val update: JsonElement? = null,
    val data: JsonElement? = null
) {
    companion object {
        /**
         * Compared with method to pick out login replies.
         */
        const val LOGIN = "login"
    }
}
