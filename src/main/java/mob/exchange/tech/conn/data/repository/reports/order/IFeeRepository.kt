package mob.exchange.tech.conn.data.repository.reports.order

import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository

/**
 * The fee rates of a symbol: the trading commission under the reports' name.
 */
interface IFeeRepository : ICommissionRepository
