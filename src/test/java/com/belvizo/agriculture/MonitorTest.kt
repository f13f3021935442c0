/*
 * Tests the monitor category detail screen, opened for one category and area: its node list, and a
 * line chart that holds one data set per ticked node. Expected chart values come from the stub's
 * readings map, keyed by node id and day. The map is read under a lock on the stub state.
 */
package com.belvizo.agriculture

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.monitor_category_detail.MonitorCategoryDetailActivity
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.stub.Node
import com.belvizo.agriculture.util.Constants
import com.github.mikephil.charting.charts.LineChart
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Depth-first search for the first TextView whose text matches exactly, or null if none does. A
 * missing calendar label therefore fails at the !! below.
 */
private fun View.withText(text: String): View? = when (this) {
    is TextView -> takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** A monitor category's nodes and chart, opened with the extras MonitorCategoryRecyclerViewAdapter sends. */
@RunWith(RobolectricTestRunner::class)
class MonitorTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun detail() = Robolectric.buildActivity(MonitorCategoryDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MonitorCategoryDetailActivity::class.java)
            .putExtra("ORI_CATEGORY", 1).putExtra("CATEGORY_NAME", "空气温度").putExtra("AREA_ID", 2)).setup().get()

    /**
     * Returns an empty list rather than null before the chart has data, so waits can poll it from
     * the start.
     */
    private fun MonitorCategoryDetailActivity.sets() = findViewById<LineChart>(R.id.line_chart).data?.dataSets.orEmpty()

    private fun MonitorCategoryDetailActivity.lines() = sets().map { set -> set.entries.map { it.y } }

    /**
     * The Float conversion lets the list equal the chart entries' y values. Returns null when the
     * stub has no series for that node and day.
     */
    private fun readings(id: String, day: LocalDate) = synchronized(server.state) { server.state.readings["$id@$day"]?.map { it.toFloat() } }

    @Test
    fun chartShowsTheSelectedNodeForTheChosenDay() {
        val detail = detail()
        waitUntil { detail.sets().isNotEmpty() }
        val nodes = detail.findViewById<RecyclerView>(R.id.recycler_view_monitor_list)
        assertEquals(listOf("A区空气温度", "B区空气温度"), (0 until nodes.childCount).map {
            nodes.getChildAt(it).findViewById<TextView>(R.id.text_node_name).text.toString()
        })
        assertEquals(listOf(readings("101", LocalDate.now())), detail.lines())
        val calendar = detail.findViewById<View>(R.id.calendarView)
        calendar.withText("<")!!.performClick()
        calendar.withText("15")!!.performClick()
        // The day the clicks chose: back one month, then day 15, which every month has.
        val day = LocalDate.now().minusMonths(1).withDayOfMonth(15)
        waitUntil { detail.lines() == listOf(readings("101", day)) }
    }

    @Test
    fun moreNodesThanColoursWrapTheColours() {
        synchronized(server.state) { (1..4).forEach { server.state.nodes.add(Node("11$it", "GW-0001", 2, 1, 1, "温度$it", base = 20.0)) } }
        val detail = detail()
        // Only the first node is charted at the start; each tick below adds one data set.
        waitUntil { detail.sets().size == 1 }
        val boxes = detail.findViewById<RecyclerView>(R.id.recycler_view_radio_button)
        for (i in 1..5) {
            // Scrolls first because an off-screen position has no view holder to click.
            boxes.scrollToPosition(i)
            waitUntil { boxes.findViewHolderForAdapterPosition(i) != null }
            boxes.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.check_box_node).performClick()
            waitUntil { detail.sets().size == i + 1 }
        }
        // Data set i gets COLORS[i % size], so the colours repeat once there are more sets than
        // entries.
        assertEquals((0..5).map { Constants.COLORS[it % Constants.COLORS.size] }, detail.sets().map { it.color })
        assertEquals(6, detail.findViewById<RecyclerView>(R.id.recycler_view_label).adapter!!.itemCount)
    }
}
