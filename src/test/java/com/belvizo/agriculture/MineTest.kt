/*
 * Tests the Mine tab's screens against the backend stub, with a user logged in before each test.
 * Edits follow one path: a profile row click queues the edit screen, which the test builds from
 * that intent, fills and submits. The test then waits for the edit screen to finish and checks the
 * stub's user record, the saved preferences and, after resuming, the profile and home views.
 */
package com.belvizo.agriculture

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.mvp.PersonalInformationActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import com.belvizo.agriculture.mvp.members_list.MembersListActivity
import com.belvizo.agriculture.mvp.modifyInformation.ModifyInformationActivity
import com.belvizo.agriculture.stub.FarmServer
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

/** The Mine tab's screens: profile, name/email edits, log out, members. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    private fun profile() = Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().get()

    /** Taps a profile row and opens the edit screen it starts. */
    private fun edit(row: Int, p: PersonalInformationActivity = profile()): ModifyInformationActivity {
        // The click only queues the start. The edit screen is built by hand from
        // nextStartedActivity, which also takes the intent off the queue.
        p.findViewById<View>(row).performClick()
        return Robolectric.buildActivity(ModifyInformationActivity::class.java, shadowOf(p).nextStartedActivity).setup().get()
    }

    private fun ModifyInformationActivity.submit(value: String) {
        findViewById<EditText>(R.id.edit_text_modify).setText(value)
        findViewById<View>(R.id.text_right).performClick()
    }

    @Test
    fun profileShowsUser() {
        val root = profile().window.decorView
        assertEquals("张伟", root.text(R.id.text_name))
        assertEquals("13800000001", root.text(R.id.text_phone))
        assertEquals("zhangwei@farm.example", root.text(R.id.text_email))
    }

    @Test
    fun editNameAndEmailShowOnProfileAndMine() {
        // Home and the profile are set up and paused so that the resume() calls below replay
        // coming back to them. The final checks pass only if both show the new values after
        // resuming.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().pause()
        val p = Robolectric.buildActivity(PersonalInformationActivity::class.java).setup().pause()
        val name = edit(R.id.item_name, p.get())
        assertEquals("张伟", name.findViewById<EditText>(R.id.edit_text_modify).text.toString())
        name.submit("张大伟")
        waitUntil { name.isFinishing }
        assertEquals("张大伟", server.state.users[0].realName)
        assertEquals("张大伟", prefs().getString("REAL_NAME", ""))
        // Uses a new profile screen from the default argument, leaving p paused until its resume
        // below.
        val email = edit(R.id.item_email)
        assertEquals("zhangwei@farm.example", email.findViewById<EditText>(R.id.edit_text_modify).text.toString())
        email.submit("zw@farm.example")
        waitUntil { email.isFinishing }
        assertEquals("zw@farm.example", server.state.users[0].email)
        assertEquals("zw@farm.example", prefs().getString("EMAIL", ""))
        p.resume()
        home.resume()
        assertEquals(listOf("张大伟", "zw@farm.example"), listOf(p.get().text(R.id.text_name), p.get().text(R.id.text_email)))
        assertEquals("张大伟", home.get().mineFragment.rootView!!.text(R.id.text_name))
    }

    @Test
    fun emptyOrRefusedEditShowsMessage() {
        val name = edit(R.id.item_name)
        name.submit("")
        assertEquals(name.getString(R.string.please_enter), ShadowToast.getTextOfLatestToast())
        // Pointing the saved user id at an id the stub has no user for makes the update fail. The
        // screen must then stay open and the saved name must stay unchanged.
        prefs().edit().putInt("USER_ID", 99).commit()
        name.submit("王五")
        // Polled because the reply is asynchronous; the expected toast is the stub's error text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        assertFalse(name.isFinishing)
        assertEquals("张伟", prefs().getString("REAL_NAME", ""))
    }

    @Test
    fun logOutClearsTask() {
        val p = profile()
        p.findViewById<View>(R.id.button_logout).performClick()
        assertFalse(prefs().getBoolean("IS_LOGIN", true))
        val login = shadowOf(p).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair clears the back stack, so
        // Back cannot reach the logged-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        assertTrue(p.isFinishing)
    }

    @Test
    fun membersListAndSearch() {
        val a = Robolectric.buildActivity(MembersListActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewMembers)
        fun names(): List<String> {
            val ad = rv.adapter!!
            @Suppress("UNCHECKED_CAST")
            val typed = ad as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Each position is bound into a new holder instead of reading rv's children, so rows
            // that are not yet laid out still count.
            return (0 until ad.itemCount).map { i -> typed.createViewHolder(rv, 0).also { typed.bindViewHolder(it, i) }.itemView.text(R.id.text_name) }
        }
        // Only the first load is asynchronous. The search filter is applied at once, so the checks
        // below need no wait.
        waitUntil { rv.adapter!!.itemCount > 0 }
        assertEquals(listOf("张伟", "李娜"), names())
        val search = a.findViewById<EditText>(R.id.edittext_search)
        search.setText("李")
        assertEquals(listOf("李娜"), names())
        search.setText("王")
        assertEquals(emptyList<String>(), names())
        search.setText("")
        assertEquals(listOf("张伟", "李娜"), names())
    }
}
