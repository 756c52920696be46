package mob.exchange.tech.conn.ui.fragments.transfer.select_currency

import androidx.recyclerview.widget.RecyclerView

/** The rows of a SelectCurrencyFragment. */
abstract class CurrenciesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
