package mob.exchange.tech.conn.domain.models

import com.google.gson.annotations.SerializedName

/**
 * The name of the payment id (memo, tag) that a currency's deposits and withdrawals need.
 */
data class CryptoPaymentIdName(@SerializedName("payment_id_name") val paymentIdName: String? = null)
