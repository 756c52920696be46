/*
 * The keys by which the activity, its bottom bar and Navigation pick a flow.
 */
package mob.exchange.tech.conn.navigation.flow

/**
 * One flow per tab of the bottom bar, plus LOGIN. The declaration order is the order in which
 * Navigation.initFlows adds the roots.
 */
enum class FlowTag {
    HOME,
    MARKETS,
    EXCHANGE,
    ACCOUNT,
    LOGIN
}
