/*
 * Adds an object to a farm work item, either by scanning a barcode or by typing its code, then
 * asks whether to add another. Both paths send the code with the FARM_WORK_ID intent extra and the
 * stored TENANT_ID, each -1 when absent. initData builds the presenter, which stores itself here
 * through setPresenter, and requests camera permission. The scanner pauses after each decode and
 * resumes on error, on "continue" in scan mode, and in onResume.
 */
package com.belvizo.agriculture.mvp.`object`.addObject

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.util.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_add_object.*

class AddObjectActivity : BaseActivity(), AddObjectContract.View {

    private var presenter: AddObjectContract.Presenter? = null
    // 1 means scan mode and 2 means manual entry; the right toolbar button toggles between them.
    private var addType = 1

    override fun initView() {

        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }

        textview_title.text = getString(R.string.add)

        right_image_button.visibility = View.VISIBLE
        right_image_button.setImageResource(R.drawable.add_pen)
        right_image_button.setOnClickListener {
            // Leaving scan mode swaps the icon to the scan symbol so the same button switches
            // back, hides dbv and shows the manual form.
            if (addType == 1) {
                addType = 2
                right_image_button.setImageResource(R.drawable.scan)
                dbv.visibility = View.GONE
                ll_add_object_by_hand.visibility = View.VISIBLE
            } else {
                addType = 1
                right_image_button.setImageResource(R.drawable.add_pen)
                dbv.visibility = View.VISIBLE
                ll_add_object_by_hand.visibility = View.GONE
            }
        }

        zxing_barcode_surface.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // Pausing stops the continuous decoder from firing again for the same code while
                // the request is pending.
                zxing_barcode_surface.pause()
                getPresenter()?.addObject(
                    result!!.text,
                    intent.getIntExtra("FARM_WORK_ID", -1),
                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                        .getInt("TENANT_ID", -1)
                )
                showLoading()
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>?) {
            }
        })

        button_add.setOnClickListener {
            // Loading is shown before the call, so an empty code rejected synchronously by the
            // presenter still gets its dismissLoading.
            showLoading()
            getPresenter()?.addObject(
                edit_text_add_object.text.toString(),
                intent.getIntExtra("FARM_WORK_ID", -1),
                getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                    .getInt("TENANT_ID", -1)
            )
        }

    }

    @SuppressLint("CheckResult")
    override fun initData() {
        // The instance is not kept here; its constructor calls setPresenter, which fills the
        // presenter field.
        AddObjectPresenter(this, this)

        // The permission result is only printed; nothing else depends on it.
        RxPermissions(this).request(Manifest.permission.CAMERA)
            .subscribe { granted ->
                if (granted) {
                    println("授权成功")
                } else {
                    println("授权失败")
                }
            }
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_add_object
    }

    override fun onResume() {
        super.onResume()
        // The camera preview follows the activity lifecycle, so it runs only while the screen is
        // in the foreground.
        zxing_barcode_surface.resume()
    }

    override fun onPause() {
        super.onPause()
        zxing_barcode_surface.pause()
    }

    override fun addObjectSuc() {
        dismissLoading()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.tips_investment_suc))
            .setMessage(getString(R.string.tips_add_object))
            .setPositiveButton(getString(R.string.continue_to_add)) { dialog, _ ->
                dialog.dismiss()
                // Only scan mode restarts the paused scanner; in manual mode the form stays ready
                // for the next entry.
                if (addType == 1) {
                    zxing_barcode_surface.resume()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                // Cancel closes the screen rather than just the dialog.
                finish()
            }
            .show()
    }

    override fun setPresenter(presenter: AddObjectContract.Presenter?) {
        this.presenter = presenter
    }

    override fun getPresenter(): AddObjectContract.Presenter? {
        return presenter
    }

    override fun error(obj: Any) {
        dismissLoading()
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
        // The scanner is resumed in either mode so that another code can be scanned after a
        // failure.
        zxing_barcode_surface.resume()
    }

}
