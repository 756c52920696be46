package mob.exchange.tech.conn.data.network.rest.datasource.account.base

/**
 * The KYC service. Its calls join as the KYC repositories that make them come into the build.
 */
interface KycApi
