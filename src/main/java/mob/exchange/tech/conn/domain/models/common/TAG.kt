/*
 * Screens store and read arguments under tag, not under the constant's name.
 */
package mob.exchange.tech.conn.domain.models.common

/**
 * Keys of the arguments that screens hand each other.
 */
enum class TAG(val tag: String) {
    SYMBOL("symbol"),
    PARENT("parent"),
    PIN_REQUEST("pinRequest"),
    PIN_ENABLED("pinEnabled")
}
