/*
 * Robolectric tests for login, registration, password retrieval and change, and the automatic
 * login after registration, each against a freshly restarted backend. Screens are launched through
 * start, text is entered with type, and next polls for the intent a screen started. SMS codes are
 * read back from the backend's phoneCodes map after the send button is tapped, so tests never
 * guess a code. Session results are checked both on the backend, where tokens maps each token to a
 * user id, and in the app's shared preferences.
 */
package com.belvizo.agriculture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.belvizo.agriculture.mvp.ResultActivity
import com.belvizo.agriculture.mvp.changePassword.ChangePasswordActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import com.belvizo.agriculture.mvp.register.RegisterActivity
import com.belvizo.agriculture.mvp.retrievePassword.RetrievePasswordActivity
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.util.TokenManager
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
class AccountTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
    }

    /**
     * Int extras stay Int; every other value is stored as its toString, so all non-Int extras
     * arrive as strings.
     */
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.next(): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Taps "get code" and types the code the backend issued for [phone]. */
    private fun Activity.smsCode(phone: String) {
        type(R.id.edittext_phone_number, phone)
        val get = findViewById<Button>(R.id.button_get_sms_verify_code)
        get.performClick()
        // Waits for the send button to disable before reading the code, which must by then be in
        // phoneCodes, or the !! throws.
        waitUntil { !get.isEnabled }
        type(R.id.edittext_sms_verify_code, server.state.phoneCodes[phone]!!)
    }

    private fun login(password: String): LoginActivity {
        // Robolectric starts with runtime permissions denied, so storage write access is granted
        // before the login screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = start(LoginActivity::class.java)
        a.type(R.id.account_edit_text, "13800000001")
        a.type(R.id.password_edit_text, password)
        a.findViewById<Button>(R.id.button_login).performClick()
        return a
    }

    @Test
    fun loginStoresSessionAndShowsHome() {
        val a = login("123456")
        assertEquals(HomeActivity::class.java.name, a.next().component!!.className)
        // The stored token must map to user 1 on the backend, and the session fields must be in
        // preferences.
        assertEquals(1, server.state.tokens[TokenManager.token])
        assertTrue(prefs().getBoolean("IS_LOGIN", false))
        assertEquals(1, prefs().getInt("TENANT_ID", -1))
        assertEquals(1, prefs().getInt("USER_ID", -1))
    }

    @Test
    fun refusedPasswordToastsAndStays() {
        val a = login("654321")
        // A wrong password gets the backend's error toast; no screen opens, the login screen
        // stays, and IS_LOGIN stays false.
        waitUntil { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
        assertFalse(prefs().getBoolean("IS_LOGIN", false))
    }

    private fun fillRegister(phone: String): RegisterActivity {
        val a = start(RegisterActivity::class.java, "REGISTER_ACTIVITY_FROM" to 0)
        a.smsCode(phone)
        a.type(R.id.edittext_username, "王芳")
        a.type(R.id.edittext_password, "abc123")
        a.type(R.id.edittext_invite_code, "LY2026")
        // Next step is enabled once all fields are filled, before the licence box is ticked; the
        // box is checked only on tap.
        assertTrue(a.findViewById<Button>(R.id.button_next_step).isEnabled)
        return a
    }

    @Test
    fun registerCompanyWithSmsCode() {
        val a = fillRegister("13900000009")
        // Switching to a phone the code was not sent to disables next step; returning to the right
        // phone and retyping its code restores it.
        a.type(R.id.edittext_phone_number, "13900000008")
        assertFalse(a.findViewById<Button>(R.id.button_next_step).isEnabled)
        a.type(R.id.edittext_phone_number, "13900000009")
        a.type(R.id.edittext_sms_verify_code, server.state.phoneCodes["13900000009"]!!)
        a.findViewById<CheckBox>(R.id.software_license_agreement_checkbox).isChecked = true
        a.findViewById<Button>(R.id.button_next_step).performClick()
        val next = a.next()
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        assertEquals(0, next.getIntExtra("RESULT_ACTION", -1))
        // Registration stores the phone as username, with the typed password and name, under
        // tenant 1.
        val user = server.state.users.single { it.username == "13900000009" }
        assertEquals(listOf("abc123", "王芳", 1), listOf(user.password, user.realName, user.tenantId))
    }

    @Test
    fun registerWithoutLicenceSendsNothing() {
        val a = fillRegister("13900000009")
        a.findViewById<Button>(R.id.button_next_step).performClick()
        // The licence toast appears at once, without waiting on the backend.
        assertEquals(a.getString(R.string.software_license_agreement_no_check_tip), ShadowToast.getTextOfLatestToast())
        // Idling the looper lets any queued start run, so the null check below cannot pass early.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(server.state.users.none { it.username == "13900000009" })
    }

    @Test
    fun retrieveAndChangePassword() {
        val r = start(RetrievePasswordActivity::class.java, "CHANGE_PASSWORD_FROM" to 0)
        val next = r.findViewById<Button>(R.id.button_next_step)
        r.type(R.id.edittext_phone_number, "13800000002")
        // A code typed before any code was sent keeps next step disabled.
        r.type(R.id.edittext_sms_verify_code, "init_value")
        assertFalse(next.isEnabled)
        r.smsCode("13800000002")
        assertTrue(next.isEnabled)
        // The code was sent to one number: another number does not pass with it.
        r.type(R.id.edittext_phone_number, "13800000001")
        assertFalse(next.isEnabled)
        // Even the genuine code does not pass while the other number is entered.
        r.type(R.id.edittext_sms_verify_code, server.state.phoneCodes["13800000002"]!!)
        assertFalse(next.isEnabled)
        r.type(R.id.edittext_phone_number, "13800000002")
        r.type(R.id.edittext_sms_verify_code, server.state.phoneCodes["13800000002"]!!)
        next.performClick()
        val toChange = r.next()
        assertEquals(ChangePasswordActivity::class.java.name, toChange.component!!.className)
        assertEquals("13800000002", toChange.getStringExtra("PHONE_NUMBER"))
        // The intent from the retrieve screen is reused as is, so the phone number travels on to
        // the change screen.
        val c = Robolectric.buildActivity(ChangePasswordActivity::class.java, toChange).setup().get()
        c.type(R.id.edittext_new_password, "654321")
        c.type(R.id.edittext_confirm_password, "654321")
        c.findViewById<Button>(R.id.button_next_step).performClick()
        val result = c.next()
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // Action code 4 reaches the result screen, and user 2's password is updated on the
        // backend.
        assertEquals(4, result.getIntExtra("RESULT_ACTION", -1))
        assertEquals("654321", server.state.users.single { it.userId == 2 }.password)
    }

    @Test
    fun changedNewPasswordUndoesConfirmation() {
        val c = start(ChangePasswordActivity::class.java, "CHANGE_PASSWORD_FROM" to 0, "PHONE_NUMBER" to "13800000002")
        val submit = c.findViewById<Button>(R.id.button_next_step)
        c.type(R.id.edittext_new_password, "654321")
        c.type(R.id.edittext_confirm_password, "654321")
        assertTrue(submit.isEnabled)
        // Editing the new password after confirmation disables submit, so the two fields are
        // compared on every change.
        c.type(R.id.edittext_new_password, "6543210")
        assertFalse(submit.isEnabled)
    }

    @Test
    fun registrationResultLogsInWithTokenAndTenant() {
        // Both the back arrow and the result button must log in; each pass clears the token and
        // reseeds preferences with a stored phone and password.
        for (button in listOf(R.id.arrow_back, R.id.button_result)) {
            TokenManager.token = ""
            prefs().edit().clear().putBoolean("IS_LOGIN", true).putString("PHONE_NUMBER", "13800000002").putString("PASSWORD", "123456").commit()
            val a = start(ResultActivity::class.java, "RESULT_ACTION" to 0, "RESULT_MSG" to "您的公司创建成功，现在开始使用吧")
            a.findViewById<android.view.View>(button).performClick()
            assertEquals(HomeActivity::class.java.name, a.next().component!!.className)
            // Logging in from the stored credentials gives a token for user 2 and saves tenant 1.
            assertEquals(2, server.state.tokens[TokenManager.token])
            assertEquals(1, prefs().getInt("TENANT_ID", -1))
        }
        server.stop()
        // Preferences from the last pass remain, so with the backend stopped the login attempt
        // fails with the network toast and the screen stays open.
        val a = start(ResultActivity::class.java, "RESULT_ACTION" to 0)
        a.findViewById<Button>(R.id.button_result).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.please_check_the_network) }
        assertFalse(a.isFinishing)
    }
}
