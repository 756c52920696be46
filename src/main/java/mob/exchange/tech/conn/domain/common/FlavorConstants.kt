/*
 * Holds build-wide constants and feature switches: storage names, the default trading pair and
 * currencies, legal-page skips, and which of KYC, spot, margin and futures are on.
 */
package mob.exchange.tech.conn.domain.common

import mob.exchange.tech.conn.utils.language.Language

const val apiTag = "YOUR_API_TAG"
const val PrefsName = "xgo_prefs"
const val DBLocale = "locale_xgo"
const val defaultPair = "BTCUSDT"
const val defaultSecondaryCurrency = "USDT"

const val estimateBalanceCurrency = "BTC"

const val localizationEnabled = true
const val isSingleLanguageSupported = true
/**
 * Every Language value is offered for translation, in declaration order.
 */
val translationLanguages = ArrayList(Language.values().toList())

const val skipTermsOfUse = false
const val skipPrivacyPolicy = false
const val skipFeesAndLimits = false

const val kycIsAvailable = true
const val kycIsInApp = false

const val spotIsAvailable = true
const val marginIsAvailable = false
const val futuresIsAvailable = true

const val deposit2faErrorIsAvailable = false

/**
 * Both blocked lists start empty but are mutable ArrayLists, so other code can add entries at run
 * time.
 */
val blockedDepositCurrencies: ArrayList<String> = ArrayList()
val blockedWithdrawCurrencies: ArrayList<String> = ArrayList()
val availableUSDTConvertCurrencies = listOf(
    "USDT",
    "USDT20",
    "USDTRX",
    "USDTBSC",
    "USDTSOL",
    "USDTAVAC",
)
