/*
 * MainActivity implements it to check the bar item of the flow now shown.
 */
package mob.exchange.tech.conn.navigation.listeners

import mob.exchange.tech.conn.navigation.flow.FlowTag

interface ActiveFlowListener {
    fun activeFlowChanged(flow: FlowTag)
}
