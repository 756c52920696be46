/*
 * Renders a mixed list. Each item's view type is the index of the first delegate whose clazz
 * accepts it. That index picks the delegate that inflates the row and builds its holder, and the
 * holder then binds the item.
 */
package mob.exchange.tech.conn.ui.adapters.delagates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows each [delegates] entry makes for the items of its type.
 */
class DelegateAdapter(private vararg val delegates: Delegate<*>) : RecyclerView.Adapter<DelegateViewHolder<Any>>() {

    var items: List<Any> = emptyList()
        set(value) {
            field = value
            // Any new list redraws every row, with no diffing.
            notifyDataSetChanged()
        }

    /**
     * Order matters: a superclass listed before a subclass takes the subclass's items. Every item
     * must match some delegate, or the index is -1 and onCreateViewHolder cannot pick one.
     */
    override fun getItemViewType(position: Int) = delegates.indexOfFirst { it.clazz.isInstance(items[position]) }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DelegateViewHolder<Any> {
        val delegate = delegates[viewType]
        val view = LayoutInflater.from(parent.context).inflate(delegate.getLayout(), parent, false)
        // The unchecked cast holds because this delegate was picked by the class of the items it
        // will bind.
        return delegate.onCreateViewHolder(view) as DelegateViewHolder<Any>
    }

    override fun onBindViewHolder(holder: DelegateViewHolder<Any>, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}
