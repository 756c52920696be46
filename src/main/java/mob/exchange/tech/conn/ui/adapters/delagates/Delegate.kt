/*
 * DelegateAdapter inflates getLayout and passes the new view to onCreateViewHolder, once per view
 * type.
 */
package mob.exchange.tech.conn.ui.adapters.delagates

import android.view.View
import androidx.annotation.LayoutRes

/**
 * The rows of one item type ([clazz]) in a [DelegateAdapter]: their layout and view holder.
 */
abstract class Delegate<T>(val clazz: Class<T>) {

    @LayoutRes
    abstract fun getLayout(): Int

    abstract fun onCreateViewHolder(view: View): DelegateViewHolder<T>
}
