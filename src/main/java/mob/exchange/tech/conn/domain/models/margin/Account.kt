/*
 * Plain constants with no server strings attached, unlike the KYC and OTP enums.
 */
package mob.exchange.tech.conn.domain.models.margin

/**
 * Where a currency's funds are: the main account, the spot trading account, the derivatives
 * account, held by spot orders, or reserved as spot or futures margin.
 */
enum class Account {
    MAIN, TRADING, DERIVATIVES, ORDERS, SPOT_RESERVED_MARGIN, FUTURES_RESERVED_MARGIN
}
