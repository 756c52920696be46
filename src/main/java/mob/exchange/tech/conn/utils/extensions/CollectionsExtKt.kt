/*
 * Null-tolerant emptiness checks that return false for both null and empty.
 */
package mob.exchange.tech.conn.utils.extensions

inline fun <T> Collection<T>?.isNotNullAndNotEmpty() = this != null && isNotEmpty()

inline fun <K, V> Map<K, V>?.isNotNullAndNotEmpty() = this != null && isNotEmpty()
