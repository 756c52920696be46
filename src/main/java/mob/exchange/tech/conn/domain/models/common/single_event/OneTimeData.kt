package mob.exchange.tech.conn.domain.models.common.single_event

/**
 * A value posted through LiveData that is to be handled once: [take] gives it the first time only.
 */
class OneTimeData<T>(private val value: T) {
    private var taken = false

    fun take(): T? = if (taken) null else value.also { taken = true }
}
