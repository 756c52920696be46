package mob.exchange.tech.conn.domain.models.common.single_event

/**
 * A value posted through LiveData as an event.
 */
class SingleEvent<T>(val value: T)
