/*
 * Declares a contract for keeping the set of active socket subscriptions of type T and attaching
 * them to a SubscriptionBuffer.
 */
package mob.exchange.tech.wss.subscriptions.manager

import mob.exchange.tech.wss.subscriptions.Subscription
import mob.exchange.tech.wss.subscriptions.buffer.SubscriptionBuffer

/**
 * [Subscription] - экземпляр объекта НЕПОСРЕДСТВЕННО используемого в сокетном взаимодействии
 */
interface SubscriptionManager<T : Subscription> {

    fun getActiveSubscriptions(): Set<T>

    fun update(subscription: T)

    /**
     * Defaults to a no-op returning Unit, as logout does, so implementations need not override
     * either.
     */
    fun login(publicKey: String, privateKey: String) = Unit

    fun logout() = Unit

    fun setBuffer(buffer: SubscriptionBuffer<T>)
}
