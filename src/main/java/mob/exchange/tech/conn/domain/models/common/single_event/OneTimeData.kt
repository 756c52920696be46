package mob.exchange.tech.conn.domain.models.common.single_event

/**
 * A value that is handed out once: the first [get] returns it, later ones null.
 */
class OneTimeData<T>(private val value: T) {

    private var taken = false

    fun get(): T? {
        if (taken) return null
        taken = true
        return value
    }
}
