/*
 * Names the app's analytics events and writes each one sent, with its parameters, to the debug log
 * under the tag Analytics; no event leaves the device from this code.
 */
package mob.exchange.tech.conn.utils

import android.util.Log

/**
 * The app's analytics events. No analytics service is wired in this build.
 */
object AnalyticsManager {

    /**
     * Records [event] with its parameters; without a service they only go to the log.
     */
    fun sendEvent(event: Event, vararg params: Any?) {
        // Parameters are joined with ", " and a null one is written as "null", so (MarketsMainTab,
        // "BTC", null) logs "MarketsMainTab BTC, null".
        Log.d("Analytics", "$event ${params.joinToString()}")
    }

    /**
     * A parameter's key, with its text form in value; EXCHANGE is the only one defined.
     */
    enum class Params(val value: String) {
        EXCHANGE("exchange")
    }

    /**
     * When passed among an event's params, each of these is written by its constant name, such as
     * FILLED.
     */
    enum class ReportsParams { POSITION, ACTIVE, FILLED, TRADES }

    /**
     * The constant's name is what the log shows, so renaming a constant changes the recorded
     * event's text.
     */
    enum class Event {
        OrdersFilter, OrdersFilterClicked, OrdersTab, OrdersAddMargin, OrdersClosePosition, OrdersChangeLeverage,
        ExchangeMarginAddMargin,
        IsolatedMarginTransferSpotToMargin,
        IsolatedMarginTransferMarginToSpot,
        IsolatedMarginTransferDerivativesToMargin,
        IsolatedMarginTransferMarginToDerivatives,
        MarketsMainFilterClicked,
        MarketsMainItemClicked,
        MarketsMainTab,
        ExchangeBackToChartClicked,
        ExchangeSearchClicked,
        SearchClickedAction,
        AccountBalanceSwapTransferTypeToMain,
        AccountBalanceSwapTransferTypeToTrading,
        AccountBalanceSwapTransferTypeToDerivatives,
        AccountBalanceToMainClicked,
        AccountBalanceToTradingClicked,
        AccountBalanceToDerivativesClicked,
        KYC_Main_Start,
        KYCCommentsSupport,
        KYCCommentsOK,
        PinPasswordUsed,
        PinTouchIdUsed,
        SettingsMainLogout,
        AccountSettingsLogOutClicked,
        SettingsMainLanguage,
        SettingsMainChangePin,
        SettingsMainChangePass,
        SettingsMainSupport,
        SettingsMainKYC,
        SettingsMainAbout,
        SettingsMainTos,
        SettingsMainFees,
        SettingsMain2fa,
        RateUsShow,
        RateUsGooglePlay,
        RateUsFeedback,
        RateUsAskLater,
        RateUsNeverAsk,
        AccountDepositCopyClicked,
        AccountDepositShareClicked,
        AccountMainPaymentHistoryClicked,
        Commission,
        SuccessfulWithdraw,
        WithdrawAddressIconClicked,
        WithdrawMainAccountClicked,
        SuccessfulTransfer
    }
}
