package mob.exchange.tech.conn.domain.models.common.single_event

/**
 * A value posted through LiveData as an event, handed out once however often it is observed.
 */
class OneTimeData<T>(private var value: T?) {

    /** The value the first time it is read, null after that. */
    val once: T?
        get() = value.also { value = null }
}
