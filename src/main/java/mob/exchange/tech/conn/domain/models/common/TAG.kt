package mob.exchange.tech.conn.domain.models.common

/**
 * Argument keys shared between screens.
 */
enum class TAG(val tag: String) {
    SYMBOL("symbol"),
    PARENT("parent")
}
