/*
 * Opens a camera barcode scanner and turns the first usable code it reads into a binding request
 * for AddDeviceActivity, either for a device or for a video unit. Camera permission is asked for
 * through RxPermissions, and the BarcodeView decodes continuously while the activity is in the
 * foreground. Each result pauses the view so that only one code is handled at a time. JSON that
 * Gson rejects resumes scanning. onResume and onPause start and stop the camera in step with the
 * activity.
 */
package com.belvizo.agriculture.mvp

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.BindDeviceBean
import com.belvizo.agriculture.data.model.BindVideoBean
import com.belvizo.agriculture.mvp.addDevice.AddDeviceActivity
import com.belvizo.agriculture.util.rxpermissions2.RxPermissions

class ScanActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_scan

    @SuppressLint("CheckResult")
    override fun initData() {
        //动态获取相机权限
        RxPermissions(this).request(Manifest.permission.CAMERA).subscribe {
            // it is the grant result; a refusal is only printed, and the view is still resumed in
            // onResume.
            if (!it) {
                //未授权
                println("授权失败")
            }
        }
    }

    override fun initView() {
        //返回按钮
        findViewById<AppCompatImageButton>(R.id.arrow_back).setVisibility(View.VISIBLE)
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
        //标题
        findViewById<TextView>(R.id.textview_title).text = getString(R.string.scan)

        // decodeContinuous calls barcodeResult for every code it finds until the view is paused,
        // so the pause below is what stops repeated results.
        findViewById<BarcodeView>(R.id.zxing_barcode_surface).decodeContinuous(object : BarcodeCallback{
            override fun barcodeResult(result: BarcodeResult) {
                findViewById<BarcodeView>(R.id.zxing_barcode_surface).pause()//识别到结果后暂停扫描
                try {
                    // The check is a plain substring test on the raw text, so {"serialno":"A1"}
                    // goes to BIND_TYPE 0, and any other text is parsed as BindVideoBean and sent
                    // with BIND_TYPE 1.
                    if (result.text.contains("serialno")){
                        val bindDeviceBean = Gson().fromJson(result.text, BindDeviceBean::class.java)
                        // The view stays paused after this; returning to this screen runs
                        // onResume, which starts scanning again.
                        startActivity(Intent(context, AddDeviceActivity::class.java)
                            .putExtra("BIND_TYPE", 0)
                            .putExtra("SERIAL_NO", bindDeviceBean.serialno))
                    }else{
                        val bindVideoBean = Gson().fromJson(result.text, BindVideoBean::class.java)
                        startActivity(Intent(context, AddDeviceActivity::class.java)
                            .putExtra("BIND_TYPE", 1)
                            .putExtra("VIDEO_SN", bindVideoBean.vediosn)
                            .putExtra("VFCODE", bindVideoBean.vfcode)
                            .putExtra("VDOPWD", bindVideoBean.vdopwd))
                    }
                } catch (e: JsonSyntaxException) {
                    // Not a device or camera code: scanning goes on
                    findViewById<BarcodeView>(R.id.zxing_barcode_surface).resume()
                }
            }
            // Candidate points are ignored; only finished results are acted on.
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Resuming here also restarts scanning after a result paused it and the user came back
        // from AddDeviceActivity.
        findViewById<BarcodeView>(R.id.zxing_barcode_surface).resume()
    }

    override fun onPause() {
        super.onPause()
        // Stopping the view while the activity is in the background frees the camera for other
        // screens.
        findViewById<BarcodeView>(R.id.zxing_barcode_surface).pause()
    }

}
