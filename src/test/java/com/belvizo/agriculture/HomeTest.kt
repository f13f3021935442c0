/*
 * Robolectric tests for the home screens: the tab pager and area title, rebuilding after recreate,
 * switching area from the title popup, the live-data summary and opening a category, and
 * remote-control switches whose presses are checked against node values in server.state. The
 * file-level helpers read fragment lists and row texts directly, without idling the looper. home()
 * returns only after the first area's two production units have appeared. Each test starts from
 * Backend.fresh() followed by logIn().
 */
package com.belvizo.agriculture

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.monitor_category_detail.MonitorCategoryDetailActivity
import com.belvizo.agriculture.mvp.production.productionUnitDetail.ProductionUnitDetailActivity
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * rootView!! throws if the fragment's view does not exist yet. The recreate test uses safe calls
 * for that reason.
 */
private fun BaseFragment.list(id: Int) = rootView!!.findViewById<RecyclerView>(id)

/**
 * Every attached row must contain the id, because findViewById here is not null-checked.
 */
private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

private fun RecyclerView.switch(row: Int) = getChildAt(row).findViewById<View>(R.id.switch_control)

/**
 * Sets the pressed state before clicking, so a listener that tests isPressed treats the click as a
 * user tap. Pressed is left set afterwards.
 */
private fun press(view: View) {
    view.isPressed = true
    view.performClick()
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also {
        // Two production rows means the first area's data has arrived before the test reads
        // anything.
        waitUntil { it.productionFragment.list(R.id.recycler_view_production).childCount == 2 }
    }

    /**
     * first throws NoSuchElementException if no node has that id.
     */
    private fun node(id: String) = server.state.nodes.first { it.idRtNodeValue == id }

    @Test
    fun tabsPageAndTitleShowsTheFirstArea() {
        val home = home()
        val title = home.findViewById<TextView>(R.id.textview_title)
        val tabs = home.findViewById<TabLayout>(R.id.main_tab_layout)
        val pager = home.findViewById<ViewPager>(R.id.main_view_pager)
        // The title shows the first area's name.
        assertEquals("一号温室", title.text.toString())
        tabs.getTabAt(2)!!.view.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("我的", title.text.toString())
        // On the 我的 tab the title is disabled, so it cannot open the area popup. Returning to tab
        // 1 enables it again.
        assertFalse(title.isEnabled)
        assertEquals("张伟", home.mineFragment.rootView!!.findViewById<TextView>(R.id.text_name).text.toString())
        tabs.getTabAt(1)!!.view.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("一号温室", title.text.toString())
        assertTrue(title.isEnabled)
        assertEquals(listOf("温室A区", "温室B区"), home.productionFragment.list(R.id.recycler_view_production).texts(R.id.text_production_unit_title))
    }

    @Test
    fun recreatedHomeShowsTheAreaAgain() {
        // recreate() destroys and rebuilds the activity after setup. The new fragment's rootView
        // may still be null, hence the safe calls.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().recreate().get()
        waitUntil { home.productionFragment.rootView?.findViewById<RecyclerView>(R.id.recycler_view_production)?.childCount == 2 }
    }

    @Test
    fun pickingAnotherAreaLoadsItsPages() {
        val home = home()
        val title = home.findViewById<TextView>(R.id.textview_title)
        title.performClick()
        assertTrue(home.popupWindow.isShowing)
        val areas = home.popupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_view_popup)
        waitUntil { areas.childCount == 2 }
        // Choosing the second area renames the title and closes the popup.
        areas.getChildAt(1).performClick()
        assertEquals("东区大田", title.text.toString())
        assertFalse(home.popupWindow.isShowing)
        val production = home.productionFragment.list(R.id.recycler_view_production)
        val controls = home.homeFragment.remoteControlFragment.list(R.id.recycler_view_remote_control)
        // The production, remote-control and live-data pages all reload for the newly chosen area.
        waitUntil { production.texts(R.id.text_production_unit_title) == listOf("大田1号地") }
        waitUntil { controls.texts(R.id.text_control_title) == listOf("1号地喷灌泵") }
        assertEquals("1", home.homeFragment.liveDataFragment.rootView!!.findViewById<TextView>(R.id.text_total_value).text.toString())
    }

    @Test
    fun liveDataShowsTheAreaAndOpensACategory() {
        val home = home()
        val live = home.homeFragment.liveDataFragment
        val categories = live.list(R.id.recycler_view_monitor_category)
        waitUntil { categories.childCount == 3 }
        assertEquals("4", live.rootView!!.findViewById<TextView>(R.id.text_total_value).text.toString())
        assertEquals("2", live.rootView!!.findViewById<TextView>(R.id.text_warning_amount_value).text.toString())
        assertEquals(listOf("空气温度", "空气湿度", "光照强度"), categories.texts(R.id.text_category_name))
        categories.getChildAt(0).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MonitorCategoryDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("ORI_CATEGORY", -1))
        assertEquals("空气温度", intent.getStringExtra("CATEGORY_NAME"))
        // The category intent carries the category id, its name and the area id 2.
        assertEquals(2, intent.getIntExtra("AREA_ID", -1))
    }

    @Test
    fun areaSwitchesControlTheDevices() {
        val home = home()
        val list = home.homeFragment.remoteControlFragment.list(R.id.recycler_view_remote_control)
        waitUntil { list.childCount == 3 }
        assertEquals(listOf("A区卷帘", "A区滴灌阀", "B区风机"), list.texts(R.id.text_control_title))
        // The third switch is disabled.
        assertFalse(list.switch(2).isEnabled)
        press(list.switch(0))
        waitUntil { node("201").curIntValue == 1 }
        // The flag is changed while holding the server.state monitor, so the edit does not
        // interleave with other code that locks it.
        synchronized(server.state) { node("202").linkCut = 1 }
        press(list.switch(1))
        waitUntil { ShadowToast.getTextOfLatestToast() == "设备离线，无法控制" }
        // The switch press on an offline node leaves its value at 1.
        assertEquals(1, node("202").curIntValue)
    }

    @Test
    fun unitDetailSwitchControlsTheDevice() {
        val home = home()
        home.productionFragment.list(R.id.recycler_view_production).getChildAt(0).performClick()
        // The detail activity is built from the intent the unit row started.
        val detail = Robolectric.buildActivity(ProductionUnitDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        detail.findViewById<TabLayout>(R.id.tab_layout_unit_detail).getTabAt(1)!!.view.performClick()
        val list = detail.findViewById<RecyclerView>(R.id.recycler_view_switch_node)
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("A区卷帘", "A区滴灌阀"), list.texts(R.id.text_control_title))
        press(list.switch(1))
        // The node starts at 1, so pressing its switch turns it to 0.
        waitUntil { node("202").curIntValue == 0 }
    }

    @Test
    fun mainActivityTabsPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        val text = { i: Int -> tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tab_text) }
        assertEquals(listOf("首页", "监控", "生产", "我的"), (0..3).map { text(it).text.toString() })
        tabs.getTabAt(3)!!.view.performClick()
        assertEquals(3, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
        // The selected tab's text is gray_666666 and unselected tabs are black.
        assertEquals(main.getColor(R.color.gray_666666), text(3).currentTextColor)
        assertEquals(main.getColor(R.color.black), text(0).currentTextColor)
    }
}
