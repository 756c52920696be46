/*
 * Names the features that can be switched, and gives the key each one's on or off setting is read
 * under.
 */
package mob.exchange.tech.conn.utils.abtest.featureflags

/**
 * The features the remote config turns on and off; [value] is the config's key.
 */
enum class Feature(val value: String) {
    SYMBOL_DETAIL_BUY_SELL_IS_AVAILABLE("symbol_detail_buy_sell_is_available"),
    SYMBOL_DETAIL_GO_TO_TRADING_IS_AVAILABLE("symbol_detail_go_to_trading_is_available")
}
