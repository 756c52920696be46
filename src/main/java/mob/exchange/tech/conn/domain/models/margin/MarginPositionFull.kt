package mob.exchange.tech.conn.domain.models.margin

import android.os.Parcel
import android.os.Parcelable

/**
 * An open margin or futures position as the screens show it; the figures come formatted.
 */
data class MarginPositionFull(
    val symbol: String,
    val baseCurrency: String,
    val quoteCurrency: String,
    val leverage: String,
    val quantity: String,
    val priceEntry: String,
    val priceLiquidation: String,
    val pnl: String,
    val unrPnl: String,
    val unrPnlChangePercent: String,
    val marginBalance: String,
    val risk: String,
    val positionType: PositionType
) : Parcelable {

    enum class PositionType { LONG, SHORT }

    private val texts get() = listOf(symbol, baseCurrency, quoteCurrency, leverage, quantity, priceEntry, priceLiquidation, pnl, unrPnl, unrPnlChangePercent, marginBalance, risk)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        texts.forEach(dest::writeString)
        dest.writeString(positionType.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MarginPositionFull> {
        override fun createFromParcel(source: Parcel): MarginPositionFull {
            val t = List(12) { source.readString().orEmpty() }
            return MarginPositionFull(t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], t[9], t[10], t[11],
                PositionType.valueOf(source.readString()!!))
        }

        override fun newArray(size: Int) = arrayOfNulls<MarginPositionFull>(size)
    }
}
