/*
 * Builds one radio button per period from timeVariants, tagging each with its index, and turns a
 * check into start and end times written into the shared FilterData. Preset periods notify the
 * listener and close the sheet at once. Custom only shows today's range and waits for datePicked,
 * which follows the listener's picker. resetFilter checks the first button under the resetting
 * flag, so no change is reported.
 */
package mob.exchange.tech.conn.ui.fragments.reports.filter

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.utils.Formatter

/**
 * The period sheet of the reports: [timeVariants] (All, Today, Yesterday, 1 week, Custom) set the
 * period of [filterData]; Custom (offered when [customAllowed]) shows the start and end dates,
 * which the owner's date picker sets.
 */
class FilterBottomDialog(
    context: Context,
    private val timeVariants: Array<String>,
    private val filterData: FilterData,
    private val customAllowed: Boolean
) : BottomSheetDialog(context) {

    private var listener: FilterBottomDialogListener? = null
    private val rgDates: RadioGroup
    private val llCustom: View
    /**
     * True only inside resetFilter, so its programmatic check is not taken as a user choice.
     */
    private var resetting = false

    init {
        setContentView(R.layout.dialog_report_filter)
        rgDates = findViewById(R.id.rgDates)!!
        llCustom = findViewById(R.id.llCustom)!!
        timeVariants.forEachIndexed { index, title ->
            if (index == CUSTOM && !customAllowed) return@forEachIndexed
            rgDates.addView(RadioButton(context).apply { id = View.generateViewId(); text = title; tag = index })
        }
        rgDates.setOnCheckedChangeListener { group, checkedId ->
            if (!resetting && checkedId != View.NO_ID) choose(group.findViewById<View>(checkedId).tag as Int)
        }
        findViewById<TextView>(R.id.tv_start_date)!!.setOnClickListener { pickDate(true) }
        findViewById<TextView>(R.id.tv_end_date)!!.setOnClickListener { pickDate(false) }
    }

    fun setFilterBottomDialogListener(l: FilterBottomDialogListener?) {
        listener = l
    }

    /** Back to All, without telling the owner. */
    fun resetFilter() {
        resetting = true
        // Takes the first child to be the All button; checking an already checked button fires no
        // change.
        rgDates.check(rgDates.getChildAt(0).id)
        resetting = false
        llCustom.visibility = View.GONE
    }

    /** The owner's picker set the start or end of the custom period. */
    fun datePicked() {
        filterData.date = CUSTOM
        listener?.updateChildrenFragmentsFilter()
    }

    private fun choose(index: Int) {
        val today = startOfDay(0)
        // Example for Yesterday (2): startDate is 00:00 yesterday and endDate is 00:00 today minus
        // 1 ms, i.e. 23:59:59.999 yesterday. 1 week (3) spans six days back through the end of
        // today, seven calendar days in all.
        when (index) {
            CUSTOM -> {
                filterData.startDate = today
                filterData.endDate = startOfDay(1) - 1
                findViewById<TextView>(R.id.tv_start_date)!!.text = Formatter.dateFormatDMYOnly.format(filterData.startDate)
                findViewById<TextView>(R.id.tv_end_date)!!.text = Formatter.dateFormatDMYOnly.format(filterData.endDate)
                llCustom.visibility = View.VISIBLE
                // Returns before setting date, notifying or dismissing, so the choice only counts
                // once datePicked runs.
                return
            }
            0 -> filterData.reset()
            1 -> filterData.apply { startDate = today; endDate = startOfDay(1) - 1 }
            2 -> filterData.apply { startDate = startOfDay(-1); endDate = today - 1 }
            3 -> filterData.apply { startDate = startOfDay(-6); endDate = startOfDay(1) - 1 }
        }
        filterData.date = index
        llCustom.visibility = View.GONE
        listener?.updateChildrenFragmentsFilter()
        dismiss()
    }

    private fun pickDate(isStart: Boolean) {
        listener?.setIsFirstDateClicked(isStart)
        listener?.showDatePickerDialog()
    }

    /** 00:00 local time of today plus [days]. */
    private fun startOfDay(days: Int): Long = Calendar.getInstance().apply {
        // Calendar rolls the month and year over, so -1 on the 1st gives the previous month's last
        // day.
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    companion object {
        private const val CUSTOM = 4
    }
}
