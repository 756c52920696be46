/*
 * Maps each default service URL onto the server named in a system property, or leaves the URL as
 * it is when the property is not set.
 */
package mob.exchange.tech.conn.data.network

/**
 * Where the app finds the exchange. The URLs the code names are the defaults; the system property
 * `exchange.server` (such as "http://127.0.0.1:8080") points every one of them at that server
 * instead, keeping their paths (https becomes http there, wss becomes ws).
 */
object ServerAddress {

    private const val PROPERTY = "exchange.server"

    fun of(url: String): String {
        // A trailing slash is trimmed so that the join below adds exactly one.
        val server = System.getProperty(PROPERTY)?.trimEnd('/') ?: return url
        // Keeps everything after the host. A URL with no path gives "", and the result then ends
        // in "/".
        val path = url.substringAfter("://").substringAfter('/', "")
        val base = if (url.startsWith("ws")) server.replaceFirst("http", "ws") else server
        return "$base/$path"
    }
}
