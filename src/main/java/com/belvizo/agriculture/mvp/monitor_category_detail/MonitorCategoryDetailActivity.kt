/*
 * Shows the monitoring nodes of one category in one area, plus a line chart of their logged values
 * for a chosen date. initData creates the presenter and requests the nodes, using the category and
 * area ids from the intent extras and the tenant id from shared preferences.
 * getNodeValueByCategorySuc fills the node list shared by two adapters, then asks the presenter
 * for chart data for the first node, and getChartDataSuc draws one coloured line per returned log.
 * Dates come from an inline calendar and a popup calendar, and only the inline calendar's listener
 * requests chart data by date.
 */
package com.belvizo.agriculture.mvp.monitor_category_detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.haibin.calendarview.CalendarView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.MonitorCategoryDetailRecyclerViewAdapter
import com.belvizo.agriculture.adapter.MonitorLabelsRecyclerViewAdapter
import com.belvizo.agriculture.adapter.MonitorMultiButtonRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.AiRtNodeValueLogDataBean
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import com.belvizo.agriculture.util.Constants
import com.belvizo.agriculture.util.DateUtil
import com.belvizo.agriculture.util.DensityUtils
import kotlinx.android.synthetic.main.activity_monitor_category_detail.*
import kotlinx.android.synthetic.main.popup_calendar_view.view.*
import java.util.Calendar
import java.util.TreeMap

class MonitorCategoryDetailActivity : BaseActivity(), MonitorCategoryDetailContract.View {
    private var presenter: MonitorCategoryDetailContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: MonitorCategoryDetailContract.Presenter?) { this.presenter = presenter }

    /**
     * Both the detail adapter and the multi-button adapter are constructed with this same list
     * object, so it is updated in place with clear and addAll; reassigning the field would not
     * change what they hold.
     */
    private var nodeList: ArrayList<NodeValueByCategoryDataBean.Data> = arrayListOf()
    /**
     * The list held by the labels adapter, refilled by selectMultiButton.
     */
    private var selectList: ArrayList<NodeValueByCategoryDataBean.Data> = arrayListOf()

    private var monitorCategoryDetailRecyclerViewAdapter: MonitorCategoryDetailRecyclerViewAdapter = MonitorCategoryDetailRecyclerViewAdapter(this, nodeList)
    private var monitorMultiButtonRecyclerViewAdapter: MonitorMultiButtonRecyclerViewAdapter = MonitorMultiButtonRecyclerViewAdapter(this, nodeList)
    private var monitorLabelsRecyclerViewAdapter: MonitorLabelsRecyclerViewAdapter = MonitorLabelsRecyclerViewAdapter(this, selectList)

    /**
     * Last selected date after DateUtil.formatTime; empty until initData runs.
     */
    var dateString:String = ""
    /**
     * The last date picked in the inline calendar, split into parts; -1 until initData, and used
     * to position the popup calendar each time it opens.
     */
    private var selectYear: Int = -1
    private var selectMonth: Int = -1
    private var selectDay: Int = -1

    /**
     * Set only by initPopupWindow, which initView calls before wiring the calendar icon that reads
     * it.
     */
    private lateinit var inflateView:View
    lateinit var popupWindow: PopupWindow
    override fun getContentViewId(): Int {
        return R.layout.activity_monitor_category_detail
    }

    override fun initData() {
        presenter = MonitorCategoryDetailPresenter(this,this)
        // Missing extras or preferences fall back to -1 ids, and the request is still sent.
        presenter?.getNodeValueByCategory(intent.getIntExtra("ORI_CATEGORY",-1)
            ,getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE)
                .getInt("TENANT_ID", -1)
            ,intent.getIntExtra("AREA_ID",-1)
        )

        // Starts the selected date at the inline calendar's current day, so the fields hold a date
        // before the user picks one.
        dateString = DateUtil.formatTime("${calendarView.curYear}-${calendarView.curMonth}-${calendarView.curDay}")
        selectYear = calendarView.curYear
        selectMonth = calendarView.curMonth
        selectDay = calendarView.curDay
    }

    override fun initView() {
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }
        textview_title.text = intent.getStringExtra("CATEGORY_NAME")
        text_strategy_name.text = intent.getStringExtra("CATEGORY_NAME")
        recycler_view_monitor_list.layoutManager = LinearLayoutManager(this)
        recycler_view_monitor_list.adapter = monitorCategoryDetailRecyclerViewAdapter

        val multiLayoutManager = LinearLayoutManager(this)
        multiLayoutManager.orientation = RecyclerView.HORIZONTAL
        recycler_view_radio_button.layoutManager = multiLayoutManager
        recycler_view_radio_button.adapter = monitorMultiButtonRecyclerViewAdapter

        val labelLayoutManager = LinearLayoutManager(this)
        labelLayoutManager.orientation = RecyclerView.HORIZONTAL
        recycler_view_label.layoutManager = labelLayoutManager
        recycler_view_label.adapter = monitorLabelsRecyclerViewAdapter

        initPopupWindow()
        initLineChart()

        image_calendar.setOnClickListener {
            // Moves the popup calendar to the inline selection before showing it, so both
            // calendars open on the same day.
            inflateView.calendarView.scrollToCalendar(selectYear,selectMonth,selectDay)
            popupWindow.showAsDropDown(text_back,0,title_layout.height)
        }

        // Limits the inline calendar to 1 January 2000 through today; Calendar.MONTH is
        // zero-based, so January gives 0 and the +1 makes it month 1 as the calendar view expects.
        calendarView.setRange(2000, 1, 1, Calendar.getInstance().get(Calendar.YEAR)
            , Calendar.getInstance().get(Calendar.MONTH)+1
            , Calendar.getInstance().get(Calendar.DATE))
        calendarView.scrollToCalendar(Calendar.getInstance().get(Calendar.YEAR)
            ,Calendar.getInstance().get(Calendar.MONTH)+1
            ,Calendar.getInstance().get(Calendar.DATE))
        println("设置范围：${Calendar.getInstance().get(Calendar.YEAR)} ${Calendar.getInstance().get(Calendar.MONTH)+1} ${Calendar.getInstance().get(Calendar.DATE)}")
        calendarView.setOnCalendarSelectListener(object: CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                // Runs for every selection whatever isClick is, so a selection made by
                // scrollToCalendar from the popup also updates the fields and requests chart data
                // here.
                dateString = DateUtil.formatTime("${calendar.year}-${calendar.month}-${calendar.day}")
                selectYear = calendar.year
                selectMonth = calendar.month
                selectDay = calendar.day
                presenter?.getChartDataByDate(dateString)
            }
        })
    }

    /**
     * Replaces the node list and refreshes both adapters that share it; on an empty result no
     * chart request is made, and the chart keeps what it showed before.
     */
    override fun getNodeValueByCategorySuc(list: List<NodeValueByCategoryDataBean.Data>) {
        nodeList.clear()
        nodeList.addAll(list)
        monitorCategoryDetailRecyclerViewAdapter.notifyDataSetChanged()
        monitorMultiButtonRecyclerViewAdapter.notifyDataSetChanged()
        if (list.isNotEmpty()){
            // Maps adapter positions to selected state; only position 0 is marked, so the first
            // node is charted at start.
            val currentSelectMap = TreeMap<Int,Boolean>()
            currentSelectMap[0] = true
            presenter?.getChartDataFromMap(currentSelectMap,list)
        }
    }

    override fun selectMultiButton(selectList: ArrayList<NodeValueByCategoryDataBean.Data>) {
        this.selectList.clear()
        this.selectList.addAll(selectList)
        monitorLabelsRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Each log becomes one data set whose x is the sample index and whose y is the value, so the
     * initLineChart axis of 0 to 23 shows at most the first 24 samples.
     */
    override fun getChartDataSuc(aiLogList: List<AiRtNodeValueLogDataBean.Data>) {
        val lineList:ArrayList<LineDataSet> = ArrayList()
        for (i in aiLogList.indices){
            val lineEntryList = ArrayList<Entry>()
            for (j in aiLogList[i].dataList.indices){
                lineEntryList.add(Entry(j.toFloat(),aiLogList[i].dataList[j].toFloat()))
            }
            // Colours repeat once the logs outnumber Constants.COLORS; with 5 colours, log index 5
            // gives 5 % 5 = 0 and reuses the first colour.
            lineList.add(getLineDataSet(lineEntryList, Constants.COLORS[i % Constants.COLORS.size]))
        }
        // Replacing the data and then invalidating redraws the chart; an empty log list leaves a
        // chart with no data sets.
        line_chart.data = LineData(lineList)
        line_chart.invalidate()
    }

    /**
     * Presenter errors are ignored, and the views keep their previous state.
     */
    override fun error(obj: Any) {

    }

    private fun initPopupWindow(){
        // Builds a second calendar with the same range as the inline one, shown in a popup under
        // the title bar.
        inflateView = LayoutInflater.from(context).inflate(R.layout.popup_calendar_view,null)
        inflateView.calendarView.setRange(2000, 1, 1, Calendar.getInstance().get(Calendar.YEAR)
            , Calendar.getInstance().get(Calendar.MONTH)+1
            , Calendar.getInstance().get(Calendar.DATE))
        inflateView.calendarView.scrollToCalendar(Calendar.getInstance().get(Calendar.YEAR)
            ,Calendar.getInstance().get(Calendar.MONTH)+1
            ,Calendar.getInstance().get(Calendar.DATE))
        inflateView.calendarView.setOnCalendarSelectListener(object: CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            // Updates only dateString; on a user click it scrolls the inline calendar to that day
            // and closes the popup, leaving the select fields and the chart request to the inline
            // listener.
            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                dateString = DateUtil.formatTime("${calendar.year}-${calendar.month}-${calendar.day}")
                if (isClick){
                    calendarView.scrollToCalendar(calendar.year,calendar.month,calendar.day)
                    popupWindow.dismiss()
                }
            }
        })
        // Converts 180 dp to pixels, so the popup height scales with screen density.
        val height = DensityUtils.dip2px(context,180F)
        popupWindow = PopupWindow(inflateView,ViewGroup.LayoutParams.MATCH_PARENT,height,true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        // Turning clipping off lets the popup extend past the screen edges instead of being pushed
        // back inside them.
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = true
    }

    /**
     * Builds a plain straight-line series with no point circles or value labels; the empty label
     * goes unseen because the legend is disabled.
     */
    private fun getLineDataSet(lineEntryList: ArrayList<Entry>, color: Int): LineDataSet {
        val lineDataSet = LineDataSet(lineEntryList, "")
        lineDataSet.lineWidth = 2.5f
        lineDataSet.color = color
        lineDataSet.mode = LineDataSet.Mode.LINEAR
        lineDataSet.setDrawCircles(false)
        lineDataSet.setDrawValues(false)
        return lineDataSet
    }

    /**
     * Fixes the x axis from 0 to 23 with 8 labels and the y axis from 0 up, and turns off scaling
     * so users cannot zoom.
     */
    private fun initLineChart() {
        line_chart.setDrawBorders(false) //不画边框

        line_chart.setNoDataText("暂无数据")

        /*** X轴设置显示位置在底部  */
        line_chart.xAxis?.position = XAxis.XAxisPosition.BOTTOM
        /*** 不画网格线  */
        line_chart.xAxis?.setDrawGridLines(false)

        /*** X轴的最小值 起点从0开始  */
        line_chart.xAxis?.axisMinimum = 0f
        /*** X轴的最大值  */
        line_chart.xAxis?.axisMaximum = 23f
        /*** X轴 标签的数目  */
        line_chart.xAxis?.labelCount = 8
        /*** 禁用表格缩放 */
        line_chart.setScaleEnabled(false)

        /*** 左侧坐标 虚线 */
        line_chart.axisLeft?.enableGridDashedLine(10f, 10f, 0f)
        /*** 关闭右侧坐标  */
        line_chart.axisRight?.isEnabled = false
        /*** 左侧坐标  */
        line_chart.axisLeft?.isEnabled = true
        /*** 不画Y轴竖线  */
        line_chart.axisLeft?.setDrawAxisLine(false)
        /*** Y轴的最小值 起点从0开始  */
        line_chart.axisLeft?.axisMinimum = 0f

        /*** 不显示图例  */
        line_chart.legend?.isEnabled = false
        /*** 不显示描述  */
        line_chart.description?.isEnabled = false
    }

    override fun onPause() {
        super.onPause()
        // Releases the presenter's subscriptions whenever the activity leaves the foreground;
        // later date picks still go through the same presenter instance.
        presenter?.unSubscribe()
    }
}
