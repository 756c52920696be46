package mob.exchange.tech.conn.utils.extensions

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * True for the failures of a request that could not reach the server.
 */
fun Throwable.isNetworkOffline(): Boolean =
    this is UnknownHostException || this is ConnectException || this is InterruptedIOException
