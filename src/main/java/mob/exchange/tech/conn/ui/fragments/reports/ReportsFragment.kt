/*
 * Hosts the reports screen: a pager of report tabs with a search field, a filter button and a
 * bottom filter dialog that opens a date picker for custom ranges. Arguments from getInstance pick
 * the start page, the initial search text and a trade type for one tab. Search text and filterData
 * flow one way, from this fragment into each added tab that listens for them. isFirstDateClicked,
 * set by the dialog, decides whether the next picked day sets the start or the end.
 */
package mob.exchange.tech.conn.ui.fragments.reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_reports.*
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.ui.fragments.BaseFragmentNavigation
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterBottomDialog
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterBottomDialogListener
import mob.exchange.tech.conn.ui.fragments.reports.filter.FilterData
import mob.exchange.tech.conn.ui.fragments.reports.filter.ReportFilterListener
import mob.exchange.tech.conn.ui.fragments.reports.tabs.ReportTab
import mob.exchange.tech.conn.ui.views.FilterInfoView
import mob.exchange.tech.conn.ui.views.search.SearchEditText
import mob.exchange.tech.conn.utils.AnalyticsManager
import mob.exchange.tech.conn.utils.Formatter
import java.util.Calendar

class ReportsFragment : BaseFragmentNavigation(), FilterInfoView.FilterInfoClickListener {

    companion object {
        private const val POSITION_IS_FIRST = "positionIsFirst"
        private const val SELECTED_TRADE_TYPE = "selectedTradeType"
        private const val FILTER = "filterKey"

        /**
         * Packs the search text, whether the positions page opens first, and the trade type,
         * stored by ordinal and read back by selectedTradeType.
         */
        fun getInstance(
            filter: String,
            forPosition: Boolean = false,
            trade: FilterData.Trades = FilterData.Trades.SPOT
        ): ReportsFragment {
            return ReportsFragment().apply {
                arguments = Bundle().apply {
                    putString(FILTER, filter)
                    putBoolean(POSITION_IS_FIRST, forPosition)
                    putInt(SELECTED_TRADE_TYPE, trade.ordinal)
                }
            }
        }
    }

    private var datePickerDialog: DatePickerDialog? = null

    private val adapter: ReportsAdapter by lazy {
        ReportsAdapter(requireContext(), childFragmentManager)
    }

    private var filterDialog: FilterBottomDialog? = null

    /**
     * Readable outside but set only here; the date callback writes startDate and endDate as epoch
     * milliseconds, and onCloseFilterClicked resets it.
     */
    var filterData = FilterData()
        private set

    private var isFirstDateClicked = true

    private val filter: String by lazy {
        arguments?.getString(FILTER, "") ?: ""
    }

    private val positionIsFirst: Boolean by lazy {
        arguments?.getBoolean(POSITION_IS_FIRST, false) ?: false
    }

    private val selectedTradeType: FilterData.Trades by lazy {
        val tradeType = arguments?.getInt(SELECTED_TRADE_TYPE, FilterData.Trades.SPOT.ordinal)
        // Maps the stored ordinal back to its enum constant, with SPOT's ordinal used when the key
        // is absent.
        FilterData.Trades.values().first { it.ordinal == tradeType }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setBottomNavigationVisibility(true)
        // Titles are rebuilt from resources each time the view is created, so they follow the
        // current configuration's strings.
        adapter.recreateTitles()
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vpReports.adapter = adapter
        setupViewPager(if (!positionIsFirst) 1 else 0)
        setupTabLayout()
        if (savedInstanceState == null) searchView.setText(filter)

        searchView.setOnTextChangedListener {
            updateSearchTextOnTabs()
        }

        btnFilter.setOnClickListener {
            AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersFilter)
            // Opens the dialog only if it is not already showing; before createFilterDialog has
            // run, filterDialog is null and nothing happens.
            if (!(filterDialog?.isShowing == true)) filterDialog?.show()
        }

        filterInfoView?.clickListener = this

        createFilterDialog()
        createDatePickerDialog()
        // Sets the button state for the start page, since the page listener is added after
        // currentItem is set and no selection event fires for it.
        changeFilterVisibility()
        setProperTab()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each added tab is told whether the whole reports screen was hidden or shown; tabs not
        // yet added are skipped.
        adapter.fragments.forEach { fragment ->
            (fragment as ReportTab).run {
                if (fragment.isAdded) {
                    if (hidden) onRootOrderPageIsHidden()
                    else onRootOrderPageIsShowed()
                }
            }
        }
    }

    private fun setupViewPager(startPosition: Int) {
        vpReports.currentItem = startPosition
        // With four pages a limit of 2 keeps pages within two of the current one alive, so from
        // page 1 or 2 all four stay created.
        vpReports.offscreenPageLimit = 2
        vpReports.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Indexes follow the adapter's order: 0 positions, 1 active, 2 filled, 3 trades; every
            // change also refreshes the filter button.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersTab, AnalyticsManager.ReportsParams.POSITION)
                    1 -> AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersTab, AnalyticsManager.ReportsParams.ACTIVE)
                    2 -> AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersTab, AnalyticsManager.ReportsParams.FILLED)
                    3 -> AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersTab, AnalyticsManager.ReportsParams.TRADES)
                }
                changeFilterVisibility()
            }
        })
    }

    private fun setupTabLayout() {
        tlReports.setupWithViewPager(vpReports)
        val deviceWidth = tlReports.resources.displayMetrics.widthPixels
        // Measuring with zero specs, which mean UNSPECIFIED, gives the width the tabs want without
        // limits, which is compared with the screen width in pixels below.
        tlReports.measure(0, 0)

        // Tabs scroll only when they don't fit into the screen width
        if (tlReports.measuredWidth > deviceWidth) {
            tlReports.tabMode = TabLayout.MODE_SCROLLABLE
        } else tlReports.tabMode = TabLayout.MODE_FIXED
    }

    private fun setProperTab() {
        // MARGIN sends false and FUTURES sends true, to the positions tab when it opens first and
        // otherwise to the active orders tab; SPOT changes nothing.
        when (selectedTradeType) {
            FilterData.Trades.MARGIN -> {
                if (positionIsFirst) adapter.setPositionTabSelected(false)
                else adapter.setActiveTabSelected(false)
            }
            FilterData.Trades.FUTURES -> {
                if (positionIsFirst) adapter.setPositionTabSelected(true)
                else adapter.setActiveTabSelected(true)
            }
            else -> {}
        }
    }

    private fun createFilterDialog() {
        // Detaches the old dialog's listener before replacing it, as this runs again whenever the
        // view is recreated.
        filterDialog?.setFilterBottomDialogListener(null)
        val timeVariants = arrayOf(
            getString(R.string.all),
            getString(R.string.today),
            getString(R.string.yesterday),
            getString(R.string.one_week),
            getString(R.string.custom)
        )
        // The dialog gets this fragment's filterData and the time labels in the order all, today,
        // yesterday, one week, custom.
        filterDialog = FilterBottomDialog(requireContext(), timeVariants, filterData, true).apply {
            setFilterBottomDialogListener(object : FilterBottomDialogListener {
                override fun setIsFirstDateClicked(isFirstDateClicked: Boolean) {
                    this@ReportsFragment.isFirstDateClicked = isFirstDateClicked
                }

                override fun showDatePickerDialog() {
                    datePickerDialog?.show()
                }

                override fun updateChildrenFragmentsFilter() {
                    updateFilterOnTabs()
                    this@ReportsFragment.filterInfoView.setFilter(filterData)
                }
            })
        }
    }

    override fun onFilterViewClicked() {
        AnalyticsManager.sendEvent(AnalyticsManager.Event.OrdersFilterClicked)
        filterDialog?.show()
    }

    override fun onCloseFilterClicked() {
        // Clears filterData and the dialog's own state, then pushes both the current search text
        // and the reset filter to the tabs.
        filterData.reset()
        filterDialog?.resetFilter()
        updateSearchTextOnTabs()
        updateFilterOnTabs()
    }

    fun getSearchText() = searchView?.getCurrentText().orEmpty()

    private fun createDatePickerDialog() {
        // Created once with today's date, which becomes the picker's initial day; the same
        // Calendar is reused for every later pick, so its time fields carry over until a branch
        // below overwrites them.
        val calendarStart = Calendar.getInstance()
        datePickerDialog = DatePickerDialog(
            requireContext(),
            DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, month: Int, day ->
                calendarStart[year, month] = day
                var date = calendarStart.time.time
                var tvDate: TextView?
                if (isFirstDateClicked) {
                    // The start, shown and stored, is kept no later than the current end date.
                    if (filterData.endDate < date) {
                        date = filterData.endDate
                        calendarStart.timeInMillis = date
                    }

                    // The start is moved to midnight, so a start clamped to an end of 23:59:59.999
                    // on some day becomes 00:00 of that same day.
                    calendarStart[Calendar.HOUR_OF_DAY] = 0
                    calendarStart[Calendar.MINUTE] = 0
                    calendarStart[Calendar.SECOND] = 0
                    calendarStart[Calendar.MILLISECOND] = 0
                    filterData.startDate = calendarStart.time.time

                    tvDate = filterDialog?.findViewById(R.id.tv_start_date)
                } else {
                    if (filterData.startDate > date) {
                        date = filterData.startDate
                        calendarStart.timeInMillis = date
                    }

                    // The end becomes the last millisecond of its day, so a range from one day to
                    // the same day still covers that whole day.
                    calendarStart[Calendar.HOUR_OF_DAY] = 23
                    calendarStart[Calendar.MINUTE] = 59
                    calendarStart[Calendar.SECOND] = 59
                    calendarStart[Calendar.MILLISECOND] = 999
                    filterData.endDate = calendarStart.time.time
                    tvDate = filterDialog?.findViewById(R.id.tv_end_date)
                }
                // The text shows date, which may hold the clamped day rather than the picked one,
                // as the stored start or end does.
                tvDate?.text = Formatter.dateFormatDMYOnly.format(date)
                filterDialog?.datePicked()
            },
            calendarStart[Calendar.YEAR],
            calendarStart[Calendar.MONTH],
            calendarStart[Calendar.DAY_OF_MONTH]
        )
    }

    private fun changeFilterVisibility() {
        // Page 0 is positions, where the button is dimmed to 0.25 alpha and stops taking clicks;
        // every other page restores it.
        if (vpReports.currentItem == 0) {
            btnFilter.isClickable = false
            btnFilter.alpha = 0.25f
        } else {
            btnFilter.isClickable = true
            btnFilter.alpha = 1.0f
        }
    }

    private fun updateSearchTextOnTabs() {
        val searchText = searchView?.getCurrentText().orEmpty()
        adapter.fragments.forEach {
            // Unlike the adapter's own broadcast, only tabs already added get the text.
            if (it.isAdded) (it as? ReportFilterListener)?.onSearchChange(searchText)
        }
    }

    private fun updateFilterOnTabs() {
        adapter.fragments.forEach {
            if (it.isAdded) (it as? ReportFilterListener)?.onFilterChange(filterData)
        }
    }
}
