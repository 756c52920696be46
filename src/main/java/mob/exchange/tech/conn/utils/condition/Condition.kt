/*
 * Chain of responsibility in which each check either fails or hands over to the next link.
 */
package mob.exchange.tech.conn.utils.condition

abstract class Condition {
    private var nextCondition: Condition? = null

    abstract fun check(): Boolean

    operator fun plus(condition: Condition): Condition {
        nextCondition = condition
        // Returns the argument so that a + b + c links a→b→c; the expression's value is c, so keep
        // a.
        return condition
    }

    open fun checkNext(): Boolean {
        // The last link passes by default.
        return nextCondition?.check() ?: true
    }
}
