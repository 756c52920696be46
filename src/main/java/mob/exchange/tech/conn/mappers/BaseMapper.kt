/*
 * Converts one value of type F into type T.
 */
package mob.exchange.tech.conn.mappers

interface BaseMapper<F, T> {
    fun map(from: F): T
}
