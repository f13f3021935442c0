package com.belvizo.agriculture

import android.content.Context
import android.os.Looper
import com.belvizo.agriculture.stub.FarmServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in backend of stubs/server, started once and pointed at by the app's settings. */
object Backend {
    val server: FarmServer by lazy {
        FarmServer.start().also {
            System.setProperty("farm.api.url", it.baseUrl)
            System.setProperty("farm.mqtt.url", it.mqttUrl)
        }
    }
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
