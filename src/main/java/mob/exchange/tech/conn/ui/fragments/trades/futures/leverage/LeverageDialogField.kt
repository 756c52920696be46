/*
 * Models a leverage sheet field as three states; isEmpty is true only for the Empty object.
 */
package mob.exchange.tech.conn.ui.fragments.trades.futures.leverage

/**
 * A value of the leverage sheet: nothing yet, no limit, or a text.
 */
sealed class LeverageDialogField {
    object Empty : LeverageDialogField()
    object Unlimited : LeverageDialogField()
    class Value(val text: String) : LeverageDialogField()

    fun isEmpty() = this is Empty
}
