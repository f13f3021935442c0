/*
 * Collects a device name and, on confirm, asks the presenter to bind a device to the tenant id
 * stored in USER_INFO_SHARED_PREFERENCES. The BIND_TYPE extra picks the path: 0 binds by
 * SERIAL_NO, and any other value takes the video path with VIDEO_SN and VFCODE. The presenter is
 * built in initData and registers itself back through setPresenter. Its callbacks either return to
 * HomeActivity and close this screen, or show a dialog.
 */
package com.belvizo.agriculture.mvp.addDevice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.home.HomeActivity

class AddDeviceActivity : BaseActivity(), AddDeviceContract.View {

    /**
     * Set in initData, and again through setPresenter when the presenter's init block calls back.
     * Every use is a safe call, so while this is null a confirm click does nothing.
     */
    private var presenter: AddDeviceContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: AddDeviceContract.Presenter?) { this.presenter = presenter }

    override fun getContentViewId(): Int {
        return R.layout.activity_add_device
    }

    override fun initData() {
        presenter = AddDevicePresenter(this, this)
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.textview_title).text = getString(R.string.add)
        findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.text_right).text = getString(R.string.confirm)
        findViewById<Button>(R.id.text_right).setOnClickListener {
            // A missing BIND_TYPE extra reads as 0, so serial-number binding is the default; a
            // missing TENANT_ID preference is passed as -1.
            if (intent.getIntExtra("BIND_TYPE", 0) == 0) {
                presenter?.bandTenantDev(
                    findViewById<AppCompatEditText>(R.id.edit_text_name).text.toString(), intent.getStringExtra("SERIAL_NO"),
                    getSharedPreferences(
                        "USER_INFO_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE
                    ).getInt("TENANT_ID", -1)
                )
            } else {
                // A null VDOPWD and an empty one both take this call. The named arguments leave
                // vdopwd at the contract's default of an empty string.
                if (intent.getStringExtra("VDOPWD").isNullOrEmpty()) {
                    presenter?.bindingVideoTenant(
                        findViewById<AppCompatEditText>(R.id.edit_text_name).text.toString(), tenantId = getSharedPreferences(
                            "USER_INFO_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                        ).getInt("TENANT_ID", -1),
                        vediosn = intent.getStringExtra("VIDEO_SN"),
                        vfcode = intent.getStringExtra("VFCODE")
                    )
                } else {
                    presenter?.bindingVideoTenant(
                        findViewById<AppCompatEditText>(R.id.edit_text_name).text.toString(),
                        intent.getStringExtra("VDOPWD"),
                        getSharedPreferences(
                            "USER_INFO_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                        ).getInt("TENANT_ID", -1),
                        intent.getStringExtra("VIDEO_SN"),
                        intent.getStringExtra("VFCODE")
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing here drops any request still in flight, so its success or error callback never
        // reaches this screen once it is paused.
        presenter?.unSubscribe()
    }

    override fun bandTenantDevSuc() {
        startActivity(Intent(context, HomeActivity::class.java))
        finish()
    }

    /**
     * Unlike bandTenantDevSuc, navigation waits until the user confirms this dialog.
     */
    override fun bindingVideoTenantSuc() {
        AlertDialog.Builder(context).setMessage(R.string.add_suc)
            .setPositiveButton(
                getString(R.string.confirm)
            ) { dialog, _ ->
                dialog.dismiss()
                startActivity(Intent(context, HomeActivity::class.java))
                finish()
            }.show()
    }

    override fun error(obj: Any) {
        AlertDialog.Builder(context).setMessage(obj.toString())
            .setPositiveButton(
                getString(R.string.confirm)
            ) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }
}
