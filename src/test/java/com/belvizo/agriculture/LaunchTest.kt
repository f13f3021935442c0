/*
 * Checks the app's start-up route: each test resets the backend stub, starts the manifest's
 * launcher activity with the launcher intent, then polls until that activity starts the next
 * screen. Without a saved login the next screen is the login screen. With saved credentials the
 * app logs in again, opens home and saves the tenant id from the reply.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.content.Intent
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app from the manifest's launcher, as the launcher does, and follows SplashActivity's timer. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun backend() {
        Backend.fresh()
    }

    private fun launch(): Intent {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        var next: Intent? = null
        // Polls because the next screen starts after a delay. The intent is kept as soon as it is
        // read, since nextStartedActivity removes it from the queue.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun withoutSavedLoginShowsLogin() {
        assertEquals(LoginActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun savedLoginLogsInAgainAndShowsHome() {
        prefs().edit().putBoolean("IS_LOGIN", true).putString("PHONE_NUMBER", "13800000001").putString("PASSWORD", "123456").commit()
        assertEquals(HomeActivity::class.java.name, launch().component!!.className)
        assertEquals(1, prefs().getInt("TENANT_ID", -1))
    }
}
