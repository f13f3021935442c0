/*
 * Robolectric tests of the traceability screens, run against the FarmServer from Backend.fresh()
 * after logIn(). One test narrows the batch list through the type and unit popups, then opens a
 * batch and checks the detail header, its record rows and a reused row. The other expects a
 * refused page of records to arrive on a later scroll. Test data goes into server.state before the
 * activity is built, so its first load already includes it.
 */
package com.belvizo.agriculture

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.production.traceability.traceabilityDetail.TraceabilityDetailActivity
import com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement.TraceabilityManagementActivity
import com.belvizo.agriculture.stub.FarmRecord
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.stub.FarmWork
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TraceabilityTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    /**
     * Both popups keep their choices in a RecyclerView with this id, so one helper serves the type
     * list and the unit list.
     */
    private fun PopupWindow.list() = contentView.findViewById<RecyclerView>(R.id.recycler_view_popup)

    @Test
    fun searchFiltersBatchesAndARowShowsItsFarmRecords() {
        // Added before the screen starts, this is the third batch counted below and the only one
        // left when the third type entry is picked.
        server.state.farmWorks.add(FarmWork(9, 1, 2, 2, "草莓", beginDate = "2027-01-01", endDate = "2027-06-30", batchCode = "PC202701019", createTime = 1798732800))
        val intent = Intent(RuntimeEnvironment.getApplication(), TraceabilityManagementActivity::class.java).putExtra("AREA_ID", 2)
        val search = Robolectric.buildActivity(TraceabilityManagementActivity::class.java, intent).setup().get()
        val batches = search.findViewById<RecyclerView>(R.id.recycler_view_traceability_management)
        fun varieties() = batches.rows().map { it.text(R.id.text_item_traceability_management_kind) }
        // The popups fill in asynchronously, so rows are clicked by index only after all three
        // counts are reached.
        waitUntil { batches.adapter!!.itemCount == 3 && search.typePopupWindow.list().adapter!!.itemCount == 5 && search.unitPopupWindow.list().adapter!!.itemCount == 3 }

        search.findViewById<View>(R.id.text_select_type).performClick()
        search.typePopupWindow.list().rows()[2].performClick()
        waitUntil { batches.adapter!!.itemCount == 1 }
        assertEquals(listOf("品种：草莓"), varieties())
        search.findViewById<View>(R.id.text_select_type).performClick()
        search.typePopupWindow.list().rows()[0].performClick()
        waitUntil { batches.adapter!!.itemCount == 3 }
        search.findViewById<View>(R.id.text_select_unit).performClick()
        // The second unit entry names the area shown in the label, and with it only the tomato and
        // cucumber batches remain.
        search.unitPopupWindow.list().rows()[1].performClick()
        assertEquals("温室A区", search.findViewById<TextView>(R.id.text_select_unit).text.toString())
        waitUntil { batches.adapter!!.itemCount == 2 }
        assertEquals(listOf("品种：番茄", "品种：黄瓜"), varieties())

        batches.rows()[0].performClick()
        // The intent the management screen fired on the row click is replayed here, so the detail
        // screen gets exactly the extras the app passed.
        val detail = Robolectric.buildActivity(TraceabilityDetailActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        val header = detail.window.decorView
        // The header reuses the batch row's view ids, and the date range is the begin and end
        // dates joined by 至.
        assertEquals(listOf("PC202610011", "温室A区", "类型：蔬菜", "品种：番茄", "2026-10-01 至 2027-03-31"),
            listOf(R.id.text_item_traceability_management_code, R.id.text_item_traceability_management_name, R.id.text_item_traceability_management_type,
                R.id.text_item_traceability_management_kind, R.id.text_item_traceability_management_time).map { header.text(it) })
        val records = detail.findViewById<RecyclerView>(R.id.recycler_view_farm_record_list)
        waitUntil { records.adapter!!.itemCount == 3 }
        val (irrigation, fertilizing, footer) = records.rows()
        assertEquals(listOf("灌溉", "李娜"), listOf(irrigation.text(R.id.text_record_type), irrigation.text(R.id.text_creator_name)))
        assertEquals(listOf("施肥", "对象：A-001,A-002"), listOf(fertilizing.text(R.id.text_record_type), fertilizing.text(R.id.text_object)))
        assertEquals("没有更多了", footer.text(R.id.text_footer))
        // A row that showed no object shows it again when reused for a record that has one.
        @Suppress("UNCHECKED_CAST")
        val adapter = records.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding position 0 and then position 1 into one holder reproduces recycling without
        // scrolling the list.
        val reused = adapter.createViewHolder(records, adapter.getItemViewType(0)).apply { adapter.bindViewHolder(this, 0); adapter.bindViewHolder(this, 1) }
        assertEquals(View.VISIBLE, reused.itemView.findViewById<View>(R.id.text_object).visibility)
    }

    @Test
    fun refusedRecordsPageComesOnTheNextScroll() {
        // Eleven records are added, and the test expects ten rows on the first load and thirteen
        // once the next page comes.
        repeat(11) { server.state.farmRecords.add(FarmRecord(200 + it, 1, mutableListOf(2), 1, "R$it", createTime = 1000L + it)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), TraceabilityDetailActivity::class.java).putExtra("FARM_WORK_ID", 1)
        val records = Robolectric.buildActivity(TraceabilityDetailActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view_farm_record_list)
        // Each poll first lets posted main-thread work run for 50 ms, and the count leaves out the
        // footer row.
        val rows = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); records.adapter!!.itemCount - 1 }
        waitUntil { rows() == 10 }
        // Thirteen rows after this helper's scroll means the refused page was asked for again
        // rather than dropped.
        server.scrollPastARefusal(records, 10)
        waitUntil { rows() == 13 }
    }
}
