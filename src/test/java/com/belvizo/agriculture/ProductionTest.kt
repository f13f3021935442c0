/*
 * Tests the home screen's Production page and the screens reached from it against the backend
 * stub, with a user logged in. productionPage() opens home, switches to the second tab and waits
 * until two units are shown. The tests then follow clicks from those rows to the investment
 * screen, the finish dialog and the unit detail. Each next screen is built from the intent the
 * previous one queued.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.DiseaseControlActivity
import com.belvizo.agriculture.mvp.DiseaseControlDetailActivity
import com.belvizo.agriculture.mvp.`object`.objectList.ObjectListActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.production.investment.InvestmentActivity
import com.belvizo.agriculture.mvp.production.productionUnitDetail.ProductionUnitDetailActivity
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.stub.Node
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProductionTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    /**
     * Pops the next started intent. The non-null return type makes the test fail when nothing was
     * started.
     */
    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Reads the production list's rows through the shared rows() helper.
     */
    private fun units(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view_production).rows()

    /** Home on its Production page once the first area's units have loaded */
    private fun productionPage(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab 1 is the Production page; units load asynchronously, hence the wait.
        home.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.view.performClick()
        waitUntil { units(home).size == 2 }
        return home
    }

    @Test
    fun productionPageListsUnitsWithTheirCurrentWork() {
        val home = productionPage()
        val (a, b) = units(home)
        // The first unit has current work, so its crop, area and start day are shown.
        assertEquals("温室A区", a.text(R.id.text_production_unit_title))
        assertEquals("番茄", a.text(R.id.text_production_unit_content_title))
        assertEquals("2亩", a.text(R.id.text_production_unit_content_unit))
        assertEquals("2026-10-01", a.text(R.id.text_production_unit_start_time))
        assertEquals("温室B区", b.text(R.id.text_production_unit_title))
        // The second unit shows a warning value of 2 and its no-work placeholder.
        assertEquals("2", b.text(R.id.text_warning_value))
        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.without_content).visibility)
        b.findViewById<View>(R.id.button_investment).performClick()
        val investment = home.next()
        assertEquals(InvestmentActivity::class.java.name, investment.component!!.className)
        assertEquals(2, investment.getIntExtra("PRODUCTION_UNIT_ID", -1))
        assertEquals("温室B区", investment.getStringExtra("PRODUCTION_UNIT_NAME"))
    }

    @Test
    fun finishingAFarmWorkEndsItAndEmptiesItsRow() {
        val home = productionPage()
        units(home)[0].findViewById<View>(R.id.text_production_unit_content_finish).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { units(home)[0].findViewById<View>(R.id.without_content).visibility == View.VISIBLE }
        assertEquals(true, server.state.farmWorks.first { it.farmWorkId == 1 }.done)
        units(home)[0].performClick()
        // Once its work is finished, the row's click starts nothing. This differs from the click
        // on a unit with current work in the next test.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun unitDetailShowsTheUnitsMonitorNodes() {
        // Adds a warned node, warnLevel 1, which the reuse check below binds at child position 1.
        server.state.nodes.add(Node("107", "GW-0001", 2, 1, 1, "A区棚顶温度", curValue = "41.0℃", base = 41.0, warnLevel = 1))
        val home = productionPage()
        units(home)[0].performClick()
        val detail = Robolectric.buildActivity(ProductionUnitDetailActivity::class.java, home.next()).setup().get()
        val nodes = detail.findViewById<RecyclerView>(R.id.recycler_view_node)
        waitUntil { nodes.adapter!!.itemCount == 2 }
        assertEquals("温室A区", detail.findViewById<TextView>(R.id.textview_title).text.toString())
        assertEquals("蔬菜", detail.findViewById<TextView>(R.id.text_production_unit_title).text.toString())
        val temperature = nodes.rows()[0]
        assertEquals("空气温度", temperature.text(R.id.text_node_name))
        val children = temperature.findViewById<RecyclerView>(R.id.recycler_view_node)
        val node = children.rows()[0]
        assertEquals("A区空气温度", node.text(R.id.text_node_child_name))
        assertEquals("24.5℃", node.text(R.id.text_node_child_value))
        // A row reused from a warned node is no longer red.
        @Suppress("UNCHECKED_CAST")
        val adapter = children.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds position 1 and then position 0 into one holder, as recycling would. The value
        // colour must go back to black instead of keeping the warned colour.
        val reused = adapter.createViewHolder(children, 0).apply { adapter.bindViewHolder(this, 1); adapter.bindViewHolder(this, 0) }
        assertEquals(detail.getColor(R.color.black), reused.itemView.findViewById<TextView>(R.id.text_node_child_value).currentTextColor)
        detail.findViewById<View>(R.id.button_farm_record_list).performClick()
        val objects = detail.next()
        assertEquals(ObjectListActivity::class.java.name, objects.component!!.className)
        // The farm-record button passes the unit's current farm work id to the object list.
        assertEquals(1, objects.getIntExtra("FARM_WORK_ID", -1))
    }

    @Test
    fun diseaseControlRowOpensItsReport() {
        val list = Robolectric.buildActivity(DiseaseControlActivity::class.java).setup().get()
        // No wait here: both rows are present straight after setup.
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view_disease_control).rows()
        assertEquals(2, rows.size)
        rows[0].performClick()
        val report = Robolectric.buildActivity(DiseaseControlDetailActivity::class.java, list.next()).setup().get()
        assertEquals("疫情报告", report.findViewById<TextView>(R.id.textview_title).text.toString())
    }
}
