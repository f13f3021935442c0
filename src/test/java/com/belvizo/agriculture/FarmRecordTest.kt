/*
 * Robolectric tests that drive the farm-record screens: the per-area list of current and history
 * farm works, the detail with its records, reloading the first page after returning to a screen,
 * the pickers when the backend is down, and the create form with its pickers and photos. Each test
 * gets a new FarmServer from Backend.fresh() and then calls logIn(). Activities are built through
 * start or pick, and tests check both the rendered RecyclerView rows and server.state. pick takes
 * the intent that a screen started for a result, runs that picker from it, and returns its result
 * code and intent to the caller, as a real return would.
 */
package com.belvizo.agriculture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate.FarmRecordCreateActivity
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordDetail.FarmRecordDetailActivity
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList.FarmRecordListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectFarmTypeListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectMemberListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectObjectListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectUnitListActivity
import com.belvizo.agriculture.stub.FarmRecord
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.stub.FarmWork
import com.google.android.material.tabs.TabLayout
import com.zhihu.matisse.ui.MatisseActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FarmRecordTest {
    /**
     * Reassigned before every test. Tests add seed rows to server.state and read back what the
     * screens wrote.
     */
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    /**
     * setClass sets the component, so callers only pass extras on a bare Intent. The controller is
     * returned after setup(), so a test can call get() or drive the lifecycle itself.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent) =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup()

    private fun RecyclerView.texts(id: Int): List<String> {
        // Moves the main looper 50 ms forward first, so posted and delayed adapter updates run
        // before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Reads only attached children, not adapter items. Rows without a view of that id are
        // dropped by mapNotNull.
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /**
     * Sets pressed around the click, so a checked-change listener that tests isPressed treats the
     * change as a user tap. It then clears pressed so later programmatic changes are not treated
     * that way.
     */
    private fun tick(rv: RecyclerView, row: Int) = rv.getChildAt(row).findViewById<CompoundButton>(R.id.check_box_item).apply {
        isPressed = true
        performClick()
        isPressed = false
    }

    /** Opens the screen [from] started for a result, lets [act] work it, and hands its result back. */
    private fun <T : Activity> pick(from: Activity, cls: Class<T>, act: (T) -> Unit = {}) {
        // Consuming the recorded start means each call handles exactly one request. The next
        // assertion checks which screen was launched.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        // The picker is built from the exact started intent, so it receives the extras the caller
        // put on it.
        val picker = Robolectric.buildActivity(cls, started.intent).setup().get()
        act(picker)
        // If act has not already finished the picker, text_right is clicked to confirm and finish
        // it.
        if (!picker.isFinishing) picker.findViewById<View>(R.id.text_right).performClick()
        // Delivers the picker's result code and intent to the caller, matched against the started
        // intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Ticks [count] pictures from [first] in the picker that the add button opens. */
    private fun photos(form: Activity, first: Int, count: Int) {
        form.findViewById<View>(R.id.image_add).performClick()
        pick(form, MatisseActivity::class.java) {
            // The Matisse screen is walked by child index: child 1 of the content root is the
            // picture grid and child 0 is the bar, whose last child is clicked to confirm.
            val root = it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            val grid = root.getChildAt(1) as GridView
            // Positions run from first up to, but not including, first + count. For example, first
            // 4 and count 5 clicks positions 4 to 8.
            for (i in first until first + count) grid.performItemClick(null, i, i.toLong())
            (root.getChildAt(0) as ViewGroup).let { bar -> bar.getChildAt(bar.childCount - 1).performClick() }
        }
    }

    @Test
    fun listsUnitsAndWorksByTypeAndOpensUnit() {
        val list = start(FarmRecordListActivity::class.java, Intent().putExtra("AREA_ID", 1)).get()
        val current = list.findViewById<RecyclerView>(R.id.recycler_view_current)
        val history = list.findViewById<RecyclerView>(R.id.recycler_view_history)
        // Current and history works are separate lists, checked in display order.
        waitUntil { current.texts(R.id.text_batch_code) == listOf("PC202610011", "PC202609152") }
        waitUntil { history.texts(R.id.text_batch_code) == listOf("PC202603053") }

        // Tab 1 of the title bar switches to the per-type view of works.
        list.findViewById<TabLayout>(R.id.tab_layout_title).getTabAt(1)!!.view.performClick()
        val types = list.findViewById<TabLayout>(R.id.tab_layout_operation)
        val works = list.findViewById<RecyclerView>(R.id.recycler_view_operation)
        waitUntil { works.texts(R.id.text_batch_code) == listOf("PC202610011") }
        // Choosing operation tab 2 narrows the list to the one work of that type.
        types.getTabAt(2)!!.view.performClick()
        waitUntil { works.texts(R.id.text_batch_code) == listOf("PC202609152") }

        // Row 0 is the PC202610011 work. The detail intent must carry its id (1) and its unit
        // name.
        current.getChildAt(0).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(FarmRecordDetailActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("FARM_WORK_ID", 0))
        assertEquals("温室A区", next.getStringExtra("PRODUCTION_UNIT_NAME"))
    }

    @Test
    fun showsWorkAndItsRecords() {
        // These are the same extras the list passes when a unit is opened, plus the area and a
        // history flag of false.
        val detail = start(FarmRecordDetailActivity::class.java, Intent().putExtra("FARM_WORK_ID", 1)
            .putExtra("PRODUCTION_UNIT_NAME", "温室A区").putExtra("AREA_ID", 1).putExtra("IS_HISTORY_FARM_RECORD", false)).get()
        val records = detail.findViewById<RecyclerView>(R.id.recycler_view_farm_record)
        waitUntil { records.texts(R.id.text_farm_comment) == listOf("滴灌一小时", "追施复合肥") }
        // The header fills in separately from the records, so it is awaited before its fields are
        // read.
        waitUntil { detail.findViewById<TextView>(R.id.text_item_traceability_management_code).text.isNotEmpty() }
        assertEquals(listOf("灌溉", "施肥"), records.texts(R.id.text_farm_type))
        // The second record lists both object codes after the prefix, joined by a comma with no
        // space.
        assertEquals("对象:A-001,A-002", records.getChildAt(1).findViewById<TextView>(R.id.text_farm_object).text.toString())
        assertEquals(listOf("PC202610011", "蔬菜", "番茄"), listOf(R.id.text_item_traceability_management_code,
            R.id.text_item_traceability_management_type, R.id.text_item_traceability_management_kind).map { detail.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun returningToRecordsReloadsFirstPage() {
        // Adds eleven records for work 1, with ids 200–210 and createTime 1000–1010. With the two
        // records already seeded for that work, there are 13 in total.
        repeat(11) { server.state.farmRecords.add(FarmRecord(200 + it, 1, mutableListOf(2), 1, "R$it", createTime = 1000L + it)) }
        val screen = start(FarmRecordDetailActivity::class.java, Intent().putExtra("FARM_WORK_ID", 1))
        val records = screen.get().findViewById<RecyclerView>(R.id.recycler_view_farm_record)
        // rows() idles the looper and leaves one adapter item out of the count.
        val rows = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); records.adapter!!.itemCount - 1 }
        // The first page holds 10 of the 13 records.
        waitUntil { rows() == 10 }
        // A refused page is asked for again on the next scroll.
        server.scrollPastARefusal(records, 10)
        // 10 + 3 = 13: the page that was refused is loaded on the next scroll.
        waitUntil { rows() == 13 }
        // Replays the lifecycle of leaving the screen and coming back to it.
        screen.pause().stop().restart().start().resume()
        waitUntil { rows() != 13 }
        // Exactly 10 rows means the list was replaced by the first page rather than appended to.
        assertEquals(10, rows())
    }

    @Test
    fun returningToListReloadsFirstHistoryPage() {
        repeat(11) {
            // Eleven finished works are added to unit 2. Together with the one seeded history work
            // (PC202603053), history holds 12.
            server.state.farmWorks.add(FarmWork(farmWorkId = 100 + it, tenantId = 1, prodUnitId = 2, beginDate = "2025-01-01",
                endDate = "2025-03-01", batchCode = "H$it", createTime = 1000L + it, done = true, finishTime = 1000))
        }
        val screen = start(FarmRecordListActivity::class.java, Intent().putExtra("AREA_ID", 1))
        val history = screen.get().findViewById<RecyclerView>(R.id.recycler_view_history)
        waitUntil { history.texts(R.id.text_batch_code).size == 10 }
        val scroll = screen.get().findViewById<NestedScrollView>(R.id.ll_production_unit)
        // The maximum scroll offset is the content height minus the viewport height.
        val bottom = { scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight) }
        // A refused page is asked for again on the next scroll.
        server.refusing { bottom() }
        // Scrolling back to the top and down again triggers a new load, which brings history to 12
        // rows (10 + 2).
        scroll.scrollTo(0, 0)
        bottom()
        waitUntil { history.texts(R.id.text_batch_code).size == 12 }
        scroll.scrollTo(0, 0)

        screen.pause().stop()
        // While the screen is stopped, work 0 is marked finished now (time in seconds), so it
        // becomes the newest history entry.
        server.state.farmWorks[0].apply { done = true; finishTime = System.currentTimeMillis() / 1000 }
        screen.restart().start().resume()
        // After the screen resumes, the work that was current (PC202610011) is at the head of the
        // history list.
        waitUntil { history.texts(R.id.text_batch_code).firstOrNull() == "PC202610011" }
        // Ten distinct codes means only a fresh first page is shown, with no rows left over from
        // before.
        assertEquals(10, history.texts(R.id.text_batch_code).distinct().size)
    }

    @Test
    fun pickersStayOpenWithoutTheBackend() {
        // The backend is stopped, so every picker's load fails.
        server.stop()
        val app = RuntimeEnvironment.getApplication()
        val pickers = listOf(SelectFarmTypeListActivity::class.java, SelectMemberListActivity::class.java, SelectObjectListActivity::class.java, SelectUnitListActivity::class.java)
        val unit = pickers.map { cls ->
            ShadowToast.reset()
            // Each picker is given work 1 and an empty object selection. last() keeps the
            // SelectUnitListActivity.
            Robolectric.buildActivity(cls, Intent(app, cls).putExtra("FARM_WORK_ID", 1).putIntegerArrayListExtra("SELECT_OBJECT_LIST", arrayListOf())).setup().get()
                .also { waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.please_check_the_network) } }
        }.last()
        // With no unit loaded, finishing asks for one and stays.
        unit.findViewById<View>(R.id.text_right).performClick()
        // The unit picker refuses to confirm when nothing is loaded and stays open.
        assertEquals(app.getString(R.string.please_select_unit), ShadowToast.getTextOfLatestToast())
        assertFalse(unit.isFinishing)
    }

    @Test
    fun createsRecordWithObjectsAndCompressedPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Nine small 40×30 JPEGs, p0 to p8, are written to the public Pictures directory. Nine is
        // also the photo limit checked below.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        repeat(9) { i ->
            File(pictures, "p$i.jpg").outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val form = start(FarmRecordCreateActivity::class.java, Intent().putExtra("AREA_ID", 1)).get()
        form.findViewById<View>(R.id.item_farm_type).performClick()
        pick(form, SelectFarmTypeListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.recycler_view_farm_type)
            waitUntil { rv.texts(R.id.text_item).isNotEmpty() }
            // Ticks the first farm type. The record is later expected to have typeIds [1].
            tick(rv, 0)
        }
        form.findViewById<View>(R.id.item_unit).performClick()
        pick(form, SelectUnitListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.recycler_view_unit_list)
            // Nothing is ticked here. pick's confirm click returns once the first row reads 温室A区.
            waitUntil { rv.texts(R.id.text_item).firstOrNull() == "温室A区" }
        }
        // one object ticked while a search is active, one after it is cleared
        form.findViewById<View>(R.id.item_object).performClick()
        pick(form, SelectObjectListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.recycler_view_object_list)
            val search = it.findViewById<EditText>(R.id.edittext_search)
            // Three rows: the "all" entry first, then the objects. Row 1 is therefore the first
            // object shown.
            waitUntil { rv.texts(R.id.text_item).size == 3 }
            search.setText("002")
            waitUntil { rv.texts(R.id.text_item) == listOf(it.getString(R.string.all), "A-002") }
            // With the filter 002 applied, row 1 is A-002. After the filter is cleared, row 1 is
            // A-001, so both end up ticked.
            tick(rv, 1)
            search.setText("")
            waitUntil { rv.texts(R.id.text_item).size == 3 }
            tick(rv, 1)
        }
        assertEquals("A-001, A-002", form.findViewById<TextView>(R.id.text_object).text.toString())

        // A picture that cannot be stored adds nothing and uses up none of the 9.
        val compressed = File(Environment.getExternalStorageDirectory(), "uploadImage").apply { writeText("") }
        form.findViewById<View>(R.id.image_add).performClick()
        // The picker result is delivered directly, with Matisse's path extra pointing at p0.jpg.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(File(pictures, "p0.jpg").path)))
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("uploadImage") == true }
        // Removing the file lets later compression create the uploadImage directory.
        compressed.delete()

        // 4 then 5 photos use up the 9 allowed; they are compressed while the main thread stands still
        val images = form.findViewById<RecyclerView>(R.id.recycler_view_image)
        photos(form, 0, 4)
        val end = System.currentTimeMillis() + 10000
        // Blocks the test thread for up to 10,000 ms without idling the looper, until four files
        // appear. Compression therefore has to run off the main thread. check throws "not
        // compressed" once the deadline passes.
        while ((compressed.list()?.size ?: 0) < 4) check(System.currentTimeMillis() < end) { "not compressed" }.also { Thread.sleep(20) }
        waitUntil { images.adapter!!.itemCount == 4 }
        photos(form, 4, 5)
        // 4 + 5 = 9 images.
        waitUntil { images.adapter!!.itemCount == 9 }
        form.findViewById<View>(R.id.image_add).performClick()
        assertEquals("最多只能选择9张图", ShadowToast.getTextOfLatestToast())
        // At the limit, the add button shows the toast and starts no picker.
        assertNull(shadowOf(form).nextStartedActivityForResult)
        // Every stored path is a compressed copy in uploadImage, not an original from Pictures.
        assertTrue(form.imageList.all { "/uploadImage/" in it })

        form.findViewById<TextView>(R.id.text_remark).text = "补拍照片"
        form.findViewById<View>(R.id.text_right).performClick()
        waitUntil { form.isFinishing }
        val record = server.state.farmRecords.last()
        // target "1, 2" holds the two ticked objects. farmWorkId and creatorId are both 1.
        assertEquals(listOf(1, listOf(1), "1, 2", "补拍照片", 1), listOf(record.farmWorkId, record.typeIds, record.target, record.remark, record.creatorId))
        assertEquals(9, record.files.size)
    }
}
