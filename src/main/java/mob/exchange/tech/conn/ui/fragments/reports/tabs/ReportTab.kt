/*
 * Visibility callbacks so a report page can pause and resume its work.
 */
package mob.exchange.tech.conn.ui.fragments.reports.tabs

/**
 * A page of the reports screen, told when the screen is hidden or shown again.
 */
interface ReportTab {
    fun onRootOrderPageIsHidden()
    fun onRootOrderPageIsShowed()
}
