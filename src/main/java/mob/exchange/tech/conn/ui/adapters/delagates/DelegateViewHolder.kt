/*
 * bind stores the item before calling the subclass's onBind, so listeners set in onBind can read
 * item later.
 */
package mob.exchange.tech.conn.ui.adapters.delagates

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a [Delegate]; [item] is the item bound last, null before the first bind.
 */
abstract class DelegateViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    var item: T? = null
        private set

    fun bind(item: T) {
        this.item = item
        onBind(item)
    }

    protected abstract fun onBind(item: T)
}
