package mob.exchange.tech.conn.domain.models.common.single_event

/**
 * An event posted through LiveData, acted on once however often it is observed.
 */
class Action(private var value: Boolean) {

    /** The value the first time it is read, false after that. */
    val once: Boolean
        get() = value.also { value = false }
}
