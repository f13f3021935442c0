package com.belvizo.agriculture

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.data.model.LoginDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import com.belvizo.agriculture.stub.FarmServer
import com.belvizo.agriculture.util.TokenManager
import java.net.URI
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The stand-in backend of stubs/server; the app's settings point at its ports, which stay the same across restarts. */
object Backend {
    private var current: FarmServer? = null

    /** Restarts the backend with the seed's state. */
    fun fresh(): FarmServer {
        val old = current
        old?.stop()
        current = if (old == null) FarmServer.start() else FarmServer.start(URI(old.baseUrl).port, URI(old.mqttUrl).port)
        System.setProperty("farm.api.url", current!!.baseUrl)
        System.setProperty("farm.mqtt.url", current!!.mqttUrl)
        TokenManager.token = ""
        return current!!
    }
}

/** Runs [block] while the backend refuses every session (as once a login has lapsed), until the app shows the refusal; then lets them in again. */
fun FarmServer.refusing(block: () -> Unit) {
    val tokens = synchronized(state) { state.tokens.toMap().also { state.tokens.clear() } }
    block()
    waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
    synchronized(state) { state.tokens.putAll(tokens) }
}

/** Scrolls [list] down to [last] while the backend refuses the page that asks for, then back up and down again. */
fun FarmServer.scrollPastARefusal(list: RecyclerView, last: Int) {
    refusing { list.smoothScrollToPosition(last) }
    list.scrollToPosition(0)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    list.smoothScrollToPosition(last)
}

/** Runs the main looper until [done] holds (the app's calls answer on Rx's io threads). */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)

/** Logs a seeded user in and keeps the session as LoginPresenter does. */
fun logIn(phone: String = "13800000001", password: String = "123456"): LoginDataBean.Data {
    val data = ServiceCreator.create().login(phone, password).blockingFirst().data
    TokenManager.token = data.token
    prefs().edit().putBoolean("IS_LOGIN", true).putString("PHONE_NUMBER", data.username).putString("PASSWORD", password)
        .putString("REAL_NAME", data.realName).putString("EMAIL", data.email).putInt("USER_ID", data.userId)
        .putInt("TENANT_ID", data.tenantId).commit()
    return data
}

/** Lays a list out at a phone's width and returns its rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    layout(0, 0, 1080, measuredHeight)
    return (0 until childCount).map { getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
