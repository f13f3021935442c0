/*
 * Robolectric tests of the camera screens. They cover the camera list on the home page's third
 * tab, with paging by swipes and a retry after a refused page, and a camera's detail and
 * full-screen views. Player state is read from each activity's ezPlayer field by reflection. The
 * PTZ commands the screens send are read back from the list that EZOpenSDK records.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.videoDetail.VideoDetailActivity
import com.belvizo.agriculture.mvp.videoDetail.VideoFullScreenActivity
import com.belvizo.agriculture.stub.Camera
import com.belvizo.agriculture.stub.FarmServer
import com.google.android.material.tabs.TabLayout
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Events share down time 0 and sit at the view's horizontal centre; the caller supplies y and the
 * event time.
 */
private fun touch(view: View, action: Int, y: Float = view.height / 2f, time: Long = 0) =
    view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, view.width / 2f, y, 0))

/**
 * Fails the test if the activity has no ezPlayer field or the field holds null.
 */
private fun player(activity: Activity) = activity.javaClass.getDeclaredField("ezPlayer").run {
    isAccessible = true
    get(activity) as EZPlayer
}

/**
 * Throws unless the row is laid out, which is why the tests wait for its view holder first.
 */
private fun RecyclerView.text(row: Int, id: Int) = findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(id).text.toString()

/** The area's cameras on the home page, a camera's detail with PTZ, and its full screen. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun cameras(home: HomeActivity): RecyclerView {
        // The third tab is clicked before the list is read from the video monitor fragment's view.
        home.homeFragment.rootView!!.findViewById<TabLayout>(R.id.home_tab_layout).getTabAt(2)!!.view.performClick()
        return home.homeFragment.videoMonitorFragment.rootView!!.findViewById(R.id.recycler_view_video)
    }

    @Test
    fun camerasOfTheAreaPageOnScroll() {
        // Five cameras are added under the state's lock, and the test expects seven items after
        // the first load and eight after paging.
        synchronized(server.state) { (3..7).forEach { server.state.cameras.add(Camera("E9$it", 2, 1, "摄像头$it")) } }
        val list = cameras(Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        waitUntil { list.adapter!!.itemCount == 7 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("温室A区摄像头", list.text(0, R.id.text_video_name))
        assertEquals("正常", list.text(0, R.id.text_video_status))
        assertEquals("断开", list.text(1, R.id.text_video_status))
        // One pass is a drag from the list's bottom edge to its top, released after a long pause,
        // and six passes run back to back.
        val swipe = {
            repeat(6) {
                touch(list, MotionEvent.ACTION_DOWN, list.height - 1f)
                touch(list, MotionEvent.ACTION_MOVE, list.height - 50f, 100)
                touch(list, MotionEvent.ACTION_MOVE, 1f, 200)
                touch(list, MotionEvent.ACTION_UP, 1f, 2000)
            }
        }
        // A refused page is asked for again on the next swipe.
        server.refusing { swipe() }
        // Only this swipe runs while the server answers, so reaching eight items shows the refused
        // page was requested again.
        swipe()
        waitUntil { list.adapter!!.itemCount == 8 }
        list.scrollToPosition(6)
        waitUntil { list.findViewHolderForAdapterPosition(6) != null }
        assertEquals("摄像头7", list.text(6, R.id.text_video_name))
    }

    @Test
    fun cameraPlaysPansAndGoesFullScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val list = cameras(home)
        waitUntil { list.adapter!!.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detailScreen = Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val detail = detailScreen.get()
        assertEquals("温室A区摄像头", detail.findViewById<TextView>(R.id.textview_title).text.toString())
        assertTrue(player(detail).isPlaying)
        // A video the user paused stays paused when the screen comes back.
        val playPause = detail.findViewById<View>(R.id.image_video_play_pause)
        playPause.performClick()
        detailScreen.pause().resume()
        assertFalse(player(detail).isPlaying)
        playPause.performClick()
        assertTrue(player(detail).isPlaying)
        // The status appears later than the title, so the test waits for it instead of reading it
        // at once.
        waitUntil { detail.findViewById<TextView>(R.id.text_video_status).text.toString() == "正常" }

        // This is a read-only view of the live list, so its size grows as commands are sent, and
        // counting from before skips earlier commands.
        val sent = EZOpenSDK.getInstance().ptzCommands
        val before = sent.size
        val up = detail.findViewById<View>(R.id.iv_control_up)
        touch(up, MotionEvent.ACTION_DOWN)
        // A wait follows each touch, so the recorded order matches the touch order even though the
        // commands arrive asynchronously.
        waitUntil { sent.size == before + 1 }
        touch(up, MotionEvent.ACTION_UP)
        waitUntil { sent.size == before + 2 }
        // A press the system cancels stops the camera as a release does, and the next press starts it.
        touch(up, MotionEvent.ACTION_DOWN)
        waitUntil { sent.size == before + 3 }
        touch(up, MotionEvent.ACTION_CANCEL)
        waitUntil { sent.size == before + 4 }
        touch(up, MotionEvent.ACTION_DOWN)
        waitUntil { sent.size == before + 5 }
        val pan = listOf("E12345601 1 EZPTZCommandUp EZPTZActionSTART 1", "E12345601 1 EZPTZCommandUp EZPTZActionSTOP 1")
        // The expected order is start, stop on release, start, stop on cancel, then start again,
        // all for camera number 1 at speed 1.
        assertEquals(pan + pan + pan[0], sent.drop(before))

        detail.findViewById<View>(R.id.image_video_full_screen).performClick()
        val fullScreen = Robolectric.buildActivity(VideoFullScreenActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val full = fullScreen.get()
        assertEquals("温室A区摄像头", full.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("正常", full.findViewById<TextView>(R.id.text_video_status).text.toString())
        assertTrue(player(full).isPlaying)
        // Unlike the detail video, this player was never paused by the user, so it plays again
        // after resume.
        fullScreen.pause().resume()
        assertTrue(player(full).isPlaying)
    }
}
