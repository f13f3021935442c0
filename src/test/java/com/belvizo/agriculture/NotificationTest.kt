/*
 * Tests the notification screen's warning and task tabs against the backend stub, with a user
 * logged in. Rows are read by binding every adapter position except the footer into a fresh
 * holder. Further pages are requested with a synthetic drag to the end of the list. pages() checks
 * for ten rows first, then for the full list after two swipes: one made while the stub refuses and
 * one made after.
 */
package com.belvizo.agriculture

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.notification.NotificationActivity
import com.belvizo.agriculture.mvp.production.productionPlan.planDetail.ProductionPlanDetailActivity
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.stub.Notice
import com.belvizo.agriculture.stub.Warning
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** NotificationActivity's two tabs: first page, load-more at the bottom, and a refused list. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun open() = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()

    /** The rows' content text, bound as the list binds them (the last row is the footer). */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<RecyclerView.ViewHolder> {
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // itemCount - 1 skips the footer. Each holder uses its position's view type, so the
        // matching layout is inflated.
        return (0 until a.itemCount - 1).map { a.createViewHolder(rv, a.getItemViewType(it)).apply { a.bindViewHolder(this, it) } }
    }

    private fun texts(rv: RecyclerView) = rows(rv).map { it.itemView.findViewById<TextView>(R.id.text_notification_content).text.toString() }

    /** A finger dragging the list up to its end and letting go. */
    private fun swipeUp(rv: RecyclerView) {
        // Runs 100 ms of pending main-looper work first, so layout and earlier loads settle before
        // the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        // Starts low and moves 10000 px upward over 1.5 s, which is far enough to reach the end of
        // a ten-row page.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5000f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 5f, -5000f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5f, -5000f, 0))
    }

    private fun pages(rv: RecyclerView, all: List<String>) {
        waitUntil { rows(rv).isNotEmpty() }
        assertEquals(all.take(10), texts(rv))
        // A refused page is asked for again on the next swipe.
        server.refusing { swipeUp(rv) }
        // Passes only if the refused request did not stop further loading.
        swipeUp(rv)
        waitUntil { rows(rv).size > 10 }
        assertEquals(all, texts(rv))
    }

    @Test
    fun warningsPageAndLoadMore() {
        (1..12).forEach { server.state.warnings.add(Warning(100 + it, 1, 1, "告警$it", "2026-11-%02d 08:00:00".format(it))) }
        // Expected order is newest start time first, across every warning in the stub, seeded ones
        // included.
        val all = server.state.warnings.sortedByDescending { it.startTime }.map { it.content }
        // The first page still shows when it comes while the screen is paused (the backend answers once unlocked).
        val screen = synchronized(server.state) {
            Robolectric.buildActivity(NotificationActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle(); it.pause() }
        }
        val rv = screen.get().findViewById<RecyclerView>(R.id.recycler_view_warning)
        // Checked while the screen is still paused, so the page must have been applied before
        // resume.
        waitUntil { rows(rv).isNotEmpty() }
        pages(screen.resume().get().findViewById(R.id.recycler_view_warning), all)
    }

    @Test
    fun tasksPageLoadMoreAndOpenPlan() {
        (1..11).forEach { server.state.notices.add(Notice(100 + it, 1, "生产计划", "任务$it", 1, 1700000000L + it)) }
        // Only user 1's notices, newest first, are expected in the task tab.
        val all = server.state.notices.filter { it.userId == 1 }.sortedByDescending { it.time }.map { it.description }
        val activity = open()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler_view_task)
        pages(rv, all)
        rows(rv)[0].itemView.performClick()
        val plan = shadowOf(activity).nextStartedActivity
        assertEquals(ProductionPlanDetailActivity::class.java.name, plan.component!!.className)
        assertEquals(2, plan.getIntExtra("PLAN_DETAIL_TYPE", -1))
        assertEquals(2, plan.getIntExtra("PLAN_ID", -1))
    }

    @Test
    fun refusedWarningListShowsMessage() {
        // A phone number the stub has no user for makes the warning request fail, and the stub's
        // error text is shown in a toast.
        prefs().edit().putString("PHONE_NUMBER", "13900000000").commit()
        open()
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
    }
}
