package mob.exchange.tech.conn.utils

/**
 * The app's analytics events. No analytics service is wired in this build.
 */
object AnalyticsManager {

    enum class Event {
        AccountBalanceSwapTransferTypeToMain,
        AccountBalanceSwapTransferTypeToTrading,
        AccountBalanceSwapTransferTypeToDerivatives,
        AccountBalanceToMainClicked,
        AccountBalanceToTradingClicked,
        AccountBalanceToDerivativesClicked
    }
}
