/*
 * Opens a screen for a chosen market symbol and defines the parcelable targets that pick that
 * screen. goTo reads the symbol from the first slot of its data list and swaps the current screen
 * through Navigation, so a caller needs only a TargetScreen and the list. SymbolDetail gets a
 * detail screen that receives the symbol id in its arguments, and every other target gets a trades
 * screen that is also handed the target itself. Each target is a singleton object whose parcel
 * form is one int, so it can travel in fragment arguments and come back as the same instance.
 */
package mob.exchange.tech.conn.ui.fragments.markets

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import mob.exchange.tech.conn.domain.models.MarketSymbol
import mob.exchange.tech.conn.domain.models.common.TAG
import mob.exchange.tech.conn.navigation.Navigation
import mob.exchange.tech.conn.ui.fragments.charts.symboldetail.SymbolDetailFragment
import mob.exchange.tech.conn.ui.fragments.trades.TradesFragment

class MarketsRouter {

    /**
     * If the first element is missing or is not a MarketSymbol, no branch navigates and the call
     * does nothing; any later elements are ignored.
     */
    fun goTo(targetScreen: TargetScreen, data: ArrayList<Any>) {
        when (targetScreen) {
            TargetScreen.SymbolDetail -> {
                val symbol = data.getOrNull(0)
                if (symbol is MarketSymbol) {
                    Navigation.replaceMyself(SymbolDetailFragment().apply {
                        arguments = Bundle().apply {
                            putString(TAG.SYMBOL.tag, symbol.id)
                        }
                    })
                }
            }
            else -> {
                // ExchangeSpot, ExchangeMargin and ExchangeFutures all land here and share one
                // path; the trades screen gets the target so it can tell them apart.
                val symbol = data.getOrNull(0)
                if (symbol is MarketSymbol) {
                    Navigation.replaceMyself(TradesFragment.getInstance(symbol.id, goTo = targetScreen))
                }
            }
        }
    }

    /**
     * The flag is false for SymbolDetail and ExchangeSpot and true for ExchangeMargin and
     * ExchangeFutures.
     */
    sealed class TargetScreen(val showOnlyMarginTradingSymbols: Boolean) : Parcelable {
        object SymbolDetail : TargetScreen(false) {
            @JvmField
            val CREATOR: Parcelable.Creator<SymbolDetail> = object : Parcelable.Creator<SymbolDetail> {
                override fun createFromParcel(source: Parcel): SymbolDetail {
                    // Reads back the int that writeToParcel wrote so the parcel position stays
                    // aligned for any later fields, then returns the singleton so identity checks
                    // such as the when in goTo still match.
                    source.readInt()
                    return SymbolDetail
                }

                override fun newArray(size: Int): Array<SymbolDetail?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // The value carries no data; the object is rebuilt from the CREATOR's type alone,
                // and this write must stay paired with the read in createFromParcel.
                dest.writeInt(1)
            }
        }

        object ExchangeSpot : TargetScreen(false) {
            @JvmField
            val CREATOR: Parcelable.Creator<ExchangeSpot> =
                object : Parcelable.Creator<ExchangeSpot> {
                    override fun createFromParcel(source: Parcel): ExchangeSpot {
                        source.readInt()
                        return ExchangeSpot
                    }

                    override fun newArray(size: Int): Array<ExchangeSpot?> {
                        return arrayOfNulls(size)
                    }
                }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }
        }

        object ExchangeMargin : TargetScreen(true) {
            @JvmField
            val CREATOR: Parcelable.Creator<ExchangeMargin> =
                object : Parcelable.Creator<ExchangeMargin> {
                    override fun createFromParcel(source: Parcel): ExchangeMargin {
                        source.readInt()
                        return ExchangeMargin
                    }

                    override fun newArray(size: Int): Array<ExchangeMargin?> {
                        return arrayOfNulls(size)
                    }
                }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }
        }

        object ExchangeFutures : TargetScreen(true) {
            @JvmField
            val CREATOR: Parcelable.Creator<ExchangeFutures> =
                object : Parcelable.Creator<ExchangeFutures> {
                    override fun createFromParcel(source: Parcel): ExchangeFutures {
                        source.readInt()
                        return ExchangeFutures
                    }

                    override fun newArray(size: Int): Array<ExchangeFutures?> {
                        return arrayOfNulls(size)
                    }
                }

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(1)
            }
        }
    }
}
