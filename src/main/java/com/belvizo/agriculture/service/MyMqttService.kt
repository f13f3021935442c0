/*
 * Runs an MQTT client inside an Android service that connects to the broker on each start and
 * subscribes to a per-user topic. onStartCommand calls init, which releases any earlier client,
 * builds a new MqttAndroidClient keyed by the device's ANDROID_ID, sets the connect options and
 * then calls connectMQTT. connectMQTT connects only when the client is not connected and a network
 * is active. On success it subscribes to "/user/<stored id>", and on failure or lost connection it
 * calls itself again. onDestroy disconnects and unregisters the client, and onBind returns null,
 * so nothing binds to the service.
 */
package com.belvizo.agriculture.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.IBinder
import android.provider.Settings
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

class MyMqttService : Service() {
    //mqtt->MqttAndroidClient（用android的方式来处理其回调）、MqttClient（直接的java代码处理其回调）
    private var client: MqttAndroidClient? = null
    /**
     * Built once in init and reused by every connectMQTT call, including the retries started from
     * the callbacks.
     */
    private var conOpt: MqttConnectOptions? = null
    //服务器账号密码
    private val ACCOUNT = "admin"

    private val PASSWORD = "YOUR_MQTT_PASSWORD"

    //mqtt服务器地址
    private val HOST  = System.getProperty("farm.mqtt.url", "tcp://mqtt.example:1885")


    override fun onDestroy() {
        stopSelf()
        releaseClient()
        super.onDestroy()
    }

    /**
     * Disconnects only while a connection is up, then unregisters the client's Android resources;
     * before init has run, both null-checked calls are skipped.
     */
    private fun releaseClient() {
        if (client?.isConnected == true) client?.disconnect()
        client?.unregisterResources()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Every start command rebuilds the client and connects again; the return value is whatever the
     * base Service returns.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        init()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun init() {
        // A later start replaces the client, so the one before it is disconnected first
        releaseClient()
        // 服务器地址（协议+地址+端口号）
        // 客户端ID: the device's own id, as devices of one firmware share a fingerprint
        client = MqttAndroidClient(this, HOST, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        // 设置MQTT监听并且接受消息
        client?.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {
                // 失去连接，重连
                connectMQTT()
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {

            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {

            }
        })
        // With cleanSession false, the broker keeps this client id's subscription and queued QoS 1
        // messages across reconnects.
        conOpt = MqttConnectOptions()
        // 清除缓存
        conOpt?.setCleanSession(false)
        // 设置超时时间，单位：秒
        conOpt?.setConnectionTimeout(10)
        // 心跳包发送间隔，单位：秒
        conOpt?.setKeepAliveInterval(20)
        // Paho then reconnects by itself after a lost connection, in addition to the explicit
        // connectMQTT call in connectionLost.
        conOpt?.setAutomaticReconnect(true)

        // 用户名
        conOpt?.setUserName(ACCOUNT)
        // 密码
        conOpt?.setPassword(PASSWORD.toCharArray())

        connectMQTT()
    }


    private fun connectMQTT() {
        // The non-null assertion throws if this runs before init; init always assigns the client
        // before calling here.
        val connected = client!!.isConnected
        if (!connected) {
            // With no active network the method returns without connecting or scheduling a retry,
            // so a connection waits for a later start or callback.
            if (isConnectIsNormal()) {
            try {
                client?.connect(conOpt, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        try {
                            // Reads the user id from the private preferences file, defaulting to
                            // -1; a stored id of 42 subscribes to "/user/42", and a missing id
                            // gives "/user/-1".
                            val mSharedUid = getSharedPreferences(
                                "USER_INFO_SHARED_PREFERENCES",
                                Context.MODE_PRIVATE
                            ).getInt(
                                "USER_ID",
                                -1
                            )
                            // QoS 1 asks the broker for at-least-once delivery on this topic.
                            client?.subscribe("/user/" + mSharedUid, 1)
                        } catch (e: MqttException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(
                        asyncActionToken: IMqttToken?,
                        exception: Throwable?
                    ) {
                        exception?.printStackTrace()
                        // Retries at once from the failure callback, with no delay or attempt
                        // limit, for as long as the network check passes.
                        connectMQTT()
                    }
                })
            } catch (e: MqttException) {
                e.printStackTrace()
            }
        }

        }
    }


    /**
     * 判断网络是否连接
     */
    private fun isConnectIsNormal(): Boolean {
        // Returns true only when an active network exists and reports itself available, printing
        // its type name; otherwise it prints a line and returns false.
        val connectivityManager = applicationContext
            .getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        if (info != null && info.isAvailable) {
            val name = info.typeName
            println("MQTT\u5F53\u524D\u7F51\u7EDC\u540D\u79F0\uff1a$name")
            return true
        } else {
            println("MQTT \u6CA1\u6709\u53EF\u7528\u7F51\u7EDC")
            return false
        }
    }

}
