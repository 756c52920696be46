/*
 * Owner callbacks of the period sheet. pickDate sets the start-or-end flag before asking for the
 * picker, so that order is expected.
 */
package mob.exchange.tech.conn.ui.fragments.reports.filter

/**
 * What [FilterBottomDialog] asks of its owner: the date picker for the custom period's start or
 * end, and the tabs' update once the filter has changed.
 */
interface FilterBottomDialogListener {
    fun setIsFirstDateClicked(isFirstDateClicked: Boolean)
    fun showDatePickerDialog()
    fun updateChildrenFragmentsFilter()
}
