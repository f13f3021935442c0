/*
 * Robolectric tests for binding a gateway or a camera by scanning its QR code. Each test restarts
 * the backend and logs the seeded user in. decode starts ScanActivity and hands its barcode view a
 * decoded result; scan also asserts that AddDeviceActivity opened; add names the device and taps
 * submit. Outcomes are checked through the latest dialog's message, the start of HomeActivity, and
 * the tenantId on the backend's device and camera records.
 */
package com.belvizo.agriculture

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belvizo.agriculture.mvp.ScanActivity
import com.belvizo.agriculture.mvp.addDevice.AddDeviceActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.stub.FarmServer
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Scanning a device's or a camera's QR code and binding it to the tenant (HomeActivity's scan icon). */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private lateinit var server: FarmServer

    @Before
    fun backend() {
        server = Backend.fresh()
        logIn()
    }

    /** Hands the scanner's callback a decoded code, as the zxing view does. */
    private fun decode(qr: String) = Robolectric.buildActivity(ScanActivity::class.java).setup().get().also {
        val view = it.findViewById<BarcodeView>(R.id.zxing_barcode_surface)
        // The callback is read from BarcodeView's private field by reflection, so the test depends
        // on that field name.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        // Only the text and format are real; raw bytes, result points and the source are null.
        callback.barcodeResult(BarcodeResult(Result(qr, null, null, BarcodeFormat.QR_CODE), null))
    }

    /** Scans [qr] and returns the screen it opens. */
    private fun scan(qr: String): Intent =
        shadowOf(decode(qr)).nextStartedActivity.also { assertEquals(AddDeviceActivity::class.java.name, it.component!!.className) }

    private fun add(intent: Intent, name: String) = Robolectric.buildActivity(AddDeviceActivity::class.java, intent).setup().get().apply {
        findViewById<EditText>(R.id.edit_text_name).setText(name)
        findViewById<Button>(R.id.text_right).performClick()
    }

    /**
     * Null when no dialog has been shown.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun waitMessage(text: String) = waitUntil { dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }

    private fun assertHome(activity: Activity) {
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
    }

    @Test
    fun scanGatewayAndBind() {
        val add = add(scan("""{"serialno":"GW-0003"}"""), "东区网关")
        // A gateway bind goes straight to home, with no confirm dialog, and finishes the add
        // screen.
        assertHome(add)
        assertTrue(add.isFinishing)
        val device = server.state.devices.first { it.serialNo == "GW-0003" }
        assertEquals(1, device.tenantId)
        assertEquals("东区网关", device.defDesc)
    }

    @Test
    fun scanCameraAndBind() {
        val intent = scan("""{"vediosn":"E12345603","vfcode":"CDEFGH"}""")
        // A code with camera keys sets BIND_TYPE 1.
        assertEquals(1, intent.getIntExtra("BIND_TYPE", -1))
        val add = add(intent, "东区摄像头")
        waitMessage(add.getString(R.string.add_suc))
        // For a camera, the success dialog must be confirmed before home opens.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertHome(add)
        val camera = server.state.cameras.first { it.serialno == "E12345603" }
        assertEquals(1, camera.tenantId)
        assertEquals("东区摄像头", camera.description)
        // The bind records tenant 1, the typed name as description, and isEncrypt 0.
        assertEquals(0, camera.isEncrypt)
    }

    @Test
    fun refusedOrEmptyBindingShowsMessage() {
        val app = RuntimeEnvironment.getApplication()
        val gateway = Intent(app, AddDeviceActivity::class.java).putExtra("BIND_TYPE", 0).putExtra("SERIAL_NO", "GW-0003")
        // An empty name shows the please-enter prompt in a dialog.
        add(gateway, "")
        waitMessage(app.getString(R.string.please_enter))
        // putExtra replaces SERIAL_NO on the same intent; GW-0001 is already bound, so the
        // backend's message is shown.
        add(gateway.putExtra("SERIAL_NO", "GW-0001"), "网关")
        waitMessage("设备已被绑定")
        // A wrong verification code brings the backend's error message back in the dialog.
        add(scan("""{"vediosn":"E12345603","vfcode":"XXXXXX","vdopwd":"abc123"}"""), "摄像头")
        waitMessage("设备验证码错误")
        // A code that is no device's, such as a web link, opens nothing.
        val scanner = shadowOf(decode("https://example.com/farm"))
        // generateSequence drains every intent the scan screen started, stopping at the first
        // null.
        assertTrue(generateSequence { scanner.nextStartedActivity }.none { it.component?.className == AddDeviceActivity::class.java.name })
        // All three refusals leave both records unbound, with tenantId still 0.
        assertEquals(0, server.state.devices.first { it.serialNo == "GW-0003" }.tenantId)
        assertEquals(0, server.state.cameras.first { it.serialno == "E12345603" }.tenantId)
    }
}
