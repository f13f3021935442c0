/*
 * Robolectric tests for the About screen, its update check, the feedback form and HomeActivity's
 * update download. Each test starts from Backend.fresh, so the backend holds only its seeded data
 * and no session; tests that need one call logIn. Answers arrive on background threads, so
 * assertions wait with waitUntil, which idles the main looper. Started screens are read from the
 * shadow's queue of started intents.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belvizo.agriculture.mvp.ResultActivity
import com.belvizo.agriculture.mvp.about.AboutActivity
import com.belvizo.agriculture.mvp.feedback.FeedbackActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.stub.FarmServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** About, its update check, feedback and customer service; HomeActivity's update download. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
    }

    private fun about() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    /**
     * Returns the newest dialog that is still showing and has an update button, or null; dismissed
     * dialogs and other dialogs are skipped.
     */
    private fun updateDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.button_update) != null }

    /**
     * nextStartedActivity removes the intent it returns, so the lambda keeps it in next while
     * polling.
     */
    private fun next(a: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aboutShowsVersionDialsAndOpensFeedback() {
        val a = about()
        assertEquals("V1.0", a.findViewById<TextView>(R.id.text_update).text.toString())
        a.findViewById<View>(R.id.item_customer_service).performClick()
        val dial = next(a)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:" + a.getString(R.string.customer_service_phone)), dial.data)
        a.findViewById<View>(R.id.item_feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun aboutUpdateCheck() {
        val a = about()
        a.findViewById<View>(R.id.item_update).performClick()
        waitUntil { updateDialog() != null }
        assertEquals("1.1.0", updateDialog()!!.findViewById<TextView>(R.id.text_version).text.toString())
        updateDialog()!!.dismiss()
        // Edits the running backend's data directly: with versionCode 1, the next check must
        // report the app as up to date.
        server.state.versions[0].versionCode = 1
        a.findViewById<View>(R.id.item_update).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.is_the_newest_version) }
        // After the backend stops, the check fails, shows the network toast and opens no update
        // dialog.
        server.stop()
        a.findViewById<View>(R.id.item_update).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.please_check_the_network) }
        assertTrue(updateDialog() == null)
    }

    @Test
    fun homeUpdateDownloadsThenAsksToAllowInstall() {
        // HomeActivity runs the update check by itself on start, so once a user is logged in the
        // dialog appears without a tap.
        logIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(EventBus.getDefault().isRegistered(home))
        waitUntil { updateDialog() != null }
        updateDialog()!!.findViewById<View>(R.id.button_update).performClick()
        val downloads = shadowOf(home.getSystemService(DownloadManager::class.java))
        // The first tap enqueues request 0 with the download manager; its URI is the backend's
        // base URL plus the apk path for the offered version.
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(server.baseUrl + "files/agriculture-1.1.0.apk", request.uri.toString())
        // A failed download is removed and installs nothing; the next try installs.
        request.status = DownloadManager.STATUS_FAILED
        waitUntil { downloads.requestCount == 0 }
        assertNull(shadowOf(home).nextStartedActivity)
        // A second tap enqueues request 1; marking it successful makes the app open the
        // unknown-app-sources settings for its own package.
        updateDialog()!!.findViewById<View>(R.id.button_update).performClick()
        shadowOf(downloads.getRequest(1)).status = DownloadManager.STATUS_SUCCESSFUL
        val settings = next(home)
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.action)
        assertEquals(Uri.parse("package:" + home.packageName), settings.data)
    }

    @Test
    fun feedbackReachesBackend() {
        logIn()
        val f = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Submit starts disabled while the text is empty.
        assertFalse(f.findViewById<View>(R.id.text_right).isEnabled)
        f.findViewById<EditText>(R.id.edit_text_feedback).setText("希望增加夜间模式")
        f.findViewById<View>(R.id.text_right).performClick()
        val result = next(f)
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // Action code 6 is what the result screen receives after accepted feedback.
        assertEquals(6, result.getIntExtra("RESULT_ACTION", -1))
        assertTrue(f.isFinishing)
        val fb = server.state.feedbacks.single()
        // The stored feedback carries the text plus the logged-in user's id, phone and real name.
        assertEquals(listOf("希望增加夜间模式", 1, "13800000001", "张伟"), listOf(fb.content, fb.userId, fb.username, fb.realName))
    }

    @Test
    fun refusedFeedbackShowsResult() {
        // There is no logIn here, so the token is empty and the backend refuses; the refusal
        // message goes to the result screen with action 7, and nothing is stored.
        val f = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        f.findViewById<EditText>(R.id.edit_text_feedback).setText("意见")
        f.findViewById<View>(R.id.text_right).performClick()
        val result = next(f)
        assertEquals(7, result.getIntExtra("RESULT_ACTION", -1))
        assertEquals("登录已失效，请重新登录", result.getStringExtra("RESULT_MSG"))
        assertTrue(server.state.feedbacks.isEmpty())
    }
}
