/*
 * Runs MyMqttService end to end against the stub's MQTT broker. Paho's MqttService is created and
 * registered as the target of bindService, so MyMqttService binds to it as it would on a device.
 * The test records Paho's local broadcasts and waits for the subscribe callback. It then publishes
 * on the user's topic with a separate blocking client and expects messageArrived for that topic.
 */
package com.belvizo.agriculture

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import com.belvizo.agriculture.service.MyMqttService
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MyMqttService connects through Paho's MqttService (bound as on a device) and subscribes to the user's topic. */
@RunWith(RobolectricTestRunner::class)
class MqttTest {
    @Test
    fun serviceReceivesTheUsersTopic() {
        val server = Backend.fresh()
        val user = logIn()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c1e7b3d4a60")
        val paho = Robolectric.buildService(MqttService::class.java).create()
        // Without this registration, Robolectric's bindService would not reach the created Paho
        // service. The binder handed over is the one that service's onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MqttService::class.java), paho.get().onBind(Intent()))
        val events = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each event is stored as the action followed by the topic, so a subscribe
                // callback without a topic reads "subscribe null".
                events.add("${intent.getStringExtra("MqttService.callbackAction")} ${intent.getStringExtra("MqttService.destinationName")}")
            }
        }, IntentFilter("MqttService.callbackToActivity.v0"))

        Robolectric.buildService(MyMqttService::class.java).create().startCommand(0, 1)
        waitUntil { "subscribe null" in events }
        MqttClient(server.mqttUrl, "farm-test", MemoryPersistence()).run {
            connect(MqttConnectOptions().apply { userName = server.state.mqtt.user; password = server.state.mqtt.password.toCharArray() })
            // The message is not retained, so it reaches only a subscription that already exists;
            // that is why the subscribe event is awaited first.
            publish("/user/${user.userId}", "{}".toByteArray(), 1, false)
            disconnect()
        }
        waitUntil { events.any { it.startsWith("messageArrived") } }
        assertEquals("messageArrived /user/1", events.first { it.startsWith("messageArrived") })
        paho.destroy()
    }
}
