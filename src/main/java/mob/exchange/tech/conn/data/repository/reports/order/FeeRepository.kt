/*
 * Serves the reports' fee rates by handing every call to a TradingCommissionRepository built on
 * App.api, so each fetched rate is also stored in RXCache.
 */
package mob.exchange.tech.conn.data.repository.reports.order

import mob.exchange.tech.conn.data.repository.trading.commission.ICommissionRepository
import mob.exchange.tech.conn.data.repository.trading.commission.TradingCommissionRepository
import mob.exchange.tech.conn.ui.App

class FeeRepository : IFeeRepository, ICommissionRepository by TradingCommissionRepository(App.api)
