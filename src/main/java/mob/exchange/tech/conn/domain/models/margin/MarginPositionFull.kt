/*
 * Parcelable by hand: the twelve text fields go out through texts in a fixed order, and
 * positionType goes last, by its name.
 */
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

    /**
     * This list sets the write order, and createFromParcel reads the same twelve strings back by
     * position. A field added here must also be added to the count 12 and to the constructor call
     * there.
     */
    private val texts get() = listOf(symbol, baseCurrency, quoteCurrency, leverage, quantity, priceEntry, priceLiquidation, pnl, unrPnl, unrPnlChangePercent, marginBalance, risk)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        texts.forEach(dest::writeString)
        dest.writeString(positionType.name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MarginPositionFull> {
        override fun createFromParcel(source: Parcel): MarginPositionFull {
            // A null string read back becomes empty.
            val texts = List(12) { source.readString().orEmpty() }
            // valueOf throws on any name other than LONG or SHORT.
            return MarginPositionFull(texts[0], texts[1], texts[2], texts[3], texts[4], texts[5], texts[6], texts[7], texts[8], texts[9], texts[10], texts[11],
                PositionType.valueOf(source.readString()!!))
        }

        override fun newArray(size: Int) = arrayOfNulls<MarginPositionFull>(size)
    }
}
