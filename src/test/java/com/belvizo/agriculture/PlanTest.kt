/*
 * Tests the production plan screens against the backend stub. It covers the list's status tabs,
 * showing and finishing a plan, creating a plan through three pickers and a date popup, and a
 * picker that gets a refused reply. Before each test, the seeded plans' end days are set relative
 * to today, so the tabs sort them the same way on any day. pick() takes the request the form
 * started for a result, builds that picker, runs the given actions, presses its confirm button and
 * hands the result back to the form.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.production.productionPlan.planDetail.ProductionPlanDetailActivity
import com.belvizo.agriculture.mvp.production.productionPlan.planList.ProductionPlanListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectFarmTypeListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectMemberListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectUnitListActivity
import com.belvizo.agriculture.stub.FarmServer
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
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
class PlanTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
        // plan 1 running, plan 2 overdue, whatever today is
        server.state.plans[0].endTime = LocalDate.now().plusDays(30).toString()
        server.state.plans[1].endTime = LocalDate.now().minusDays(1).toString()
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun RecyclerView.texts(id: Int): List<String> {
        // Idles the main looper for 50 ms so that adapter changes are laid out. Only laid-out
        // children are read, not the whole adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    private fun tick(rv: RecyclerView, vararg rows: Int) {
        waitUntil { rv.texts(R.id.text_item).isNotEmpty() }
        for (row in rows) rv.getChildAt(row).findViewById<CompoundButton>(R.id.check_box_item).apply {
            // Marks the box as pressed during the click, as a real tap would, so code that checks
            // isPressed treats it as a user tick.
            isPressed = true
            performClick()
            isPressed = false
        }
    }

    /** Opens the screen [from] started for a result, lets [act] work it, and hands its result back. */
    private fun <T : Activity> pick(from: Activity, cls: Class<T>, act: (T) -> Unit): Intent {
        // Popping the queued request means each pick() handles one started screen. The class check
        // fails if the form started a different screen.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        val picker = Robolectric.buildActivity(cls, started.intent).setup().get()
        act(picker)
        picker.findViewById<View>(R.id.text_right).performClick()
        // Feeds the picker's result back as the system would on return; the form's fields update
        // from this result.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return shadowOf(picker).resultIntent
    }

    @Test
    fun listsPlansByStatusTabAndOpensOne() {
        // With the end days set above, tab 0 shows plan 1's work and tab 1 shows plan 2's; tab 2
        // shows plan 3's.
        val list = start(ProductionPlanListActivity::class.java, Intent().putExtra("AREA_ID", 1))
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view_plan)
        val tabs = list.findViewById<TabLayout>(R.id.tab_layout_production_plan)
        waitUntil { rv.texts(R.id.text_plan) == listOf("施肥,灌溉") }
        tabs.getTabAt(1)!!.view.performClick()
        waitUntil { rv.texts(R.id.text_plan) == listOf("病虫害防治") }
        tabs.getTabAt(2)!!.view.performClick()
        waitUntil { rv.texts(R.id.text_plan) == listOf("采收") }
        rv.getChildAt(0).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(ProductionPlanDetailActivity::class.java.name, next.component!!.className)
        // A list row opens the detail with type 1 and the plan id, the same pair that
        // showsPlanAndFinishesIt starts with.
        assertEquals(listOf(1, 3), listOf(next.getIntExtra("PLAN_DETAIL_TYPE", 0), next.getIntExtra("PLAN_ID", 0)))
    }

    @Test
    fun showsPlanAndFinishesIt() {
        val detail = start(ProductionPlanDetailActivity::class.java, Intent().putExtra("PLAN_DETAIL_TYPE", 1).putExtra("PLAN_ID", 1))
        waitUntil { detail.text(R.id.text_task_type) == "施肥,灌溉" }
        assertEquals(listOf("温室A区", "李娜", "注意保温"),
            listOf(detail.text(R.id.text_task_location), detail.text(R.id.text_task_principal), detail.text(R.id.text_task_remark)))
        detail.findViewById<View>(R.id.button_confirm_finish).performClick()
        waitUntil { detail.isFinishing }
        assertTrue(server.state.plans[0].finished)
        assertEquals(1, server.state.plans[0].finishUserId)
    }

    @Test
    fun createsPlanWithTypesMembersAndUnit() {
        // Type 0 with an area id opens the detail as an empty form for a new plan.
        val form = start(ProductionPlanDetailActivity::class.java, Intent().putExtra("PLAN_DETAIL_TYPE", 0).putExtra("AREA_ID", 1))
        form.findViewById<View>(R.id.item_task_type).performClick()
        // Ticks the first two farm types; the saved farmWork joins their names with a comma.
        pick(form, SelectFarmTypeListActivity::class.java) { tick(it.findViewById(R.id.recycler_view_farm_type), 0, 1) }
        form.findViewById<View>(R.id.item_task_principal).performClick()
        pick(form, SelectMemberListActivity::class.java) { tick(it.findViewById(R.id.recycler_view_members), 1) }
        form.findViewById<View>(R.id.item_task_time).performClick()
        val dates = form.datePickerPopupWindow.contentView
        // DatePicker months are zero-based, so 2 is the third month, as beginTime and endTime
        // show.
        dates.findViewById<DatePicker>(R.id.date_picker_start).updateDate(2027, 2, 1)
        dates.findViewById<DatePicker>(R.id.date_picker_end).updateDate(2027, 2, 31)
        dates.findViewById<View>(R.id.text_ok).performClick()
        form.findViewById<TextView>(R.id.text_task_remark).text = "注意通风"
        val submit = form.findViewById<View>(R.id.button_confirm_finish)

        // no unit picked yet ("-1"): asked for one, nothing sent
        submit.performClick()
        assertEquals(form.getString(R.string.please_choose_task_unit), ShadowToast.getTextOfLatestToast())
        // Still the three seeded plans: the missing unit stops the submit before any request is
        // sent.
        assertEquals(3, server.state.plans.size)

        form.findViewById<View>(R.id.item_task_location).performClick()
        // Ticks the second unit, whose id, 3, the reopened picker returns below.
        pick(form, SelectUnitListActivity::class.java) { tick(it.findViewById(R.id.recycler_view_unit_list), 1) }
        // reopened, the picker keeps the earlier unit and Finish returns it
        form.findViewById<View>(R.id.item_task_location).performClick()
        val again = pick(form, SelectUnitListActivity::class.java) {
            val rv = it.findViewById<RecyclerView>(R.id.recycler_view_unit_list)
            waitUntil { rv.texts(R.id.text_item).size == 2 }
            assertTrue(rv.getChildAt(1).findViewById<CompoundButton>(R.id.check_box_item).isChecked)
        }
        // again was confirmed without a new tick, so the id comes from the choice that the form
        // passed back into the picker.
        assertEquals(3, again.getIntExtra("SELECT_UNIT_ID", 0))
        assertEquals("大田1号地", form.text(R.id.text_task_location))

        submit.performClick()
        waitUntil { form.isFinishing }
        val plan = server.state.plans.last()
        assertEquals(listOf("施肥,灌溉", 3, listOf(2), "李娜", "2027-03-01", "2027-03-31", "注意通风", 1),
            listOf(plan.farmWork, plan.productUnitId, plan.missionUserIds, plan.missionUserName, plan.beginTime, plan.endTime, plan.comment,
                plan.creatorId))
    }

    @Test
    fun farmTypePickerTakesNothingFromRefusedReply() {
        // Clearing the stub's tokens makes it refuse the farm-type request.
        server.state.tokens.clear()
        var crash: Throwable? = null
        // Errors that reach RxJava's global handler are captured, so an unhandled error from the
        // refused reply makes assertNull fail.
        RxJavaPlugins.setErrorHandler { crash = it }
        // IO work runs on the calling thread, so the refused reply is handled during setup and the
        // empty list needs no wait.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // Indexes 0 and 1 are preselected even though no types load; confirming must still
            // give an empty name.
            val picker = start(SelectFarmTypeListActivity::class.java, Intent().putIntegerArrayListExtra("SELECT_FARM_TYPE_LIST", arrayListOf(0, 1)))
            assertEquals(0, picker.findViewById<RecyclerView>(R.id.recycler_view_farm_type).adapter!!.itemCount)
            picker.findViewById<View>(R.id.text_right).performClick()
            assertEquals("", shadowOf(picker).resultIntent.getStringExtra("SELECT_FARM_TYPE_NAME"))
            assertNull(crash)
        } finally {
            // Restores RxJava's default handlers so that later tests do not run with the
            // trampoline or the capturing handler.
            RxJavaPlugins.reset()
        }
    }
}
