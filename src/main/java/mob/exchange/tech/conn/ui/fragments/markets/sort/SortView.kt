/*
 * Shows a sort header with four columns: name, volume, last price and change. Each column is a
 * SortItem that keeps its views, its entity and its own last direction. A tap first highlights the
 * column through changeSelectedItem. If that column was already selected, the tap flips its
 * direction; otherwise the column's remembered direction is restored. The result then goes to the
 * subscribed MarketsSortListener. setSort applies a sort state from outside and does not notify
 * the listener. selectedSortType and selectedSortDirection are written as side effects of the
 * private helpers, so those helpers must run before the fields are read.
 */
package mob.exchange.tech.conn.ui.fragments.markets.sort

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.utils.extensions.invisible
import mob.exchange.tech.conn.utils.extensions.visible

class SortView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Set and cleared through subscribeToSortChanged and unsubscribeFromSortChanged; while it is
     * null, taps still update the header but nothing is reported.
     */
    private var sortListener: MarketsSortListener? = null
    private val sortItems = ArrayList<SortItem>()
    /**
     * Both fields stay null until setSort or the first tap, so the first tap can never count as a
     * reselect.
     */
    private var selectedSortType: SortEntity? = null
    private var selectedSortDirection: SortDirection? = null

    interface MarketsSortListener {
        fun sortIsChanged(sortEntity: SortEntity, sortDirection: SortDirection)
    }

    init {
        inflate(context, R.layout.layout_markets_sort, this)
        // The order of insertion matters: index 0 (NAME) is the fallback item that
        // changeSelectedItem returns when no column matches.
        sortItems.add(
            SortItem(
                findViewById(R.id.container_name),
                findViewById(R.id.tv_name),
                findViewById(R.id.iv_name_arrow),
                SortEntity.NAME
            )
        )
        sortItems.add(
            SortItem(
                findViewById(R.id.container_vol),
                findViewById(R.id.tv_vol),
                findViewById(R.id.iv_vol_arrow),
                SortEntity.VOL
            )
        )
        sortItems.add(
            SortItem(
                findViewById(R.id.container_price),
                findViewById(R.id.tv_price),
                findViewById(R.id.iv_price_arrow),
                SortEntity.LAST_PRISE
            )
        )
        sortItems.add(
            SortItem(
                findViewById(R.id.container_change),
                findViewById(R.id.tv_change),
                findViewById(R.id.iv_change_arrow),
                SortEntity.CHANGE
            )
        )
        // This view handles clicks for all four containers, and onClick maps each view id back to
        // its column.
        for (item in sortItems) {
            item.container.setOnClickListener(this)
        }
    }

    /**
     * Storing the direction on the matching item means a later tap on that column toggles from
     * this direction. Here the arrow is set at once, without animation.
     */
    fun setSort(sortType: SortEntity, sortDirection: SortDirection) {
        selectedSortType = sortType
        selectedSortDirection = sortDirection
        for (item in sortItems) {
            if (item.sortType == sortType) {
                item.sortDirection = sortDirection
            }
        }
        // selectedSortType was assigned just above, so this block always runs.
        selectedSortType?.let {
            val (selectedItem, _) = changeSelectedItem(it)
            setArrowRotation(selectedItem)
        }
    }

    fun subscribeToSortChanged(listener: MarketsSortListener) {
        sortListener = listener
    }

    fun unsubscribeFromSortChanged() {
        sortListener = null
    }

    override fun onClick(v: View?) {
        // Any id other than the four containers gives null, and the tap is ignored.
        val viewId = v?.id
        val sortType = when {
            viewId == R.id.container_name -> SortEntity.NAME
            viewId == R.id.container_vol -> SortEntity.VOL
            viewId == R.id.container_price -> SortEntity.LAST_PRISE
            viewId == R.id.container_change -> SortEntity.CHANGE
            else -> null
        }
        if (sortType != null) {
            val (selectedItem, isReselect) = changeSelectedItem(sortType)
            // Tapping the already selected column flips its direction
            if (isReselect) {
                changeArrowRotation(selectedItem)
            } else {
                setArrowRotation(selectedItem)
            }

            // The fields are copied to locals so they can be smart-cast; once the helpers have
            // run, both are non-null.
            val selectedType = selectedSortType
            val selectedDirection = selectedSortDirection
            if (selectedType != null && selectedDirection != null) {
                sortListener?.sortIsChanged(selectedType, selectedDirection)
            }
        }
    }

    private fun changeSelectedItem(sortType: SortEntity): Pair<SortItem, Boolean> {
        // This comparison must come before selectedSortType is overwritten further down, or every
        // tap would look like a reselect.
        val isReselect = sortType == selectedSortType
        var selectedItem = sortItems[0]
        for (item in sortItems) {
            if (item.sortType == sortType) {
                item.title.setTextColor(ContextCompat.getColor(context, R.color.primary))
                item.arrow.visible()
                selectedItem = item
            } else {
                item.title.setTextColor(ContextCompat.getColor(context, R.color.textPrimary_50))
                item.arrow.invisible()
            }
        }
        selectedSortType = sortType
        return Pair(selectedItem, isReselect)
    }

    private fun setArrowRotation(sortItem: SortItem) {
        // ASC turns the arrow 180°, and DESC leaves it at 0°.
        val rotation = if (sortItem.sortDirection == SortDirection.ASC) 180.0f else 0.0f
        sortItem.arrow.rotation = rotation
        selectedSortDirection = sortItem.sortDirection
    }

    private fun changeArrowRotation(sortItem: SortItem) {
        // The arrow animates to its new angle; for example, ASC becomes DESC and the arrow rotates
        // back to 0°.
        if (sortItem.sortDirection == SortDirection.ASC) {
            sortItem.sortDirection = SortDirection.DESC
            sortItem.arrow.animate().rotation(0.0f)
        } else {
            sortItem.sortDirection = SortDirection.ASC
            sortItem.arrow.animate().rotation(180.0f)
        }
        selectedSortDirection = sortItem.sortDirection
    }

    /**
     * An inner class because it belongs to one SortView; its DESC default makes the first tap on a
     * fresh column sort descending.
     */
    inner class SortItem(
        var container: LinearLayout,
        var title: TextView,
        var arrow: ImageView,
        var sortType: SortEntity,
        var sortDirection: SortDirection = SortDirection.DESC
    )

}
