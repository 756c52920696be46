/*
 * Gives roots and screens a flowTag: a root reports its own, and a screen walks up its parent
 * fragments to the nearest root.
 */
package mob.exchange.tech.conn.navigation.flow

import mob.exchange.tech.conn.navigation.NavigationFragment
import mob.exchange.tech.conn.navigation.NavigationRootFragment

/**
 * A root's tag comes from its getFlowTag override; AccountRootFragment, for example, gives
 * ACCOUNT.
 */
val NavigationRootFragment.flowTag: FlowTag
    get() = getFlowTag()

/**
 * The flow of the root that hosts this screen, or null while the screen is not inside a root.
 */
val NavigationFragment.flowTag: FlowTag?
    get() = generateSequence(parentFragment) { it.parentFragment }
        .filterIsInstance<NavigationRootFragment>()
        .firstOrNull()?.flowTag
