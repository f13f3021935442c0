/*
 * Gives every subclass screen a shared shell layout, a loading dialog, keyboard hiding and an
 * in-app update flow. onCreate sets the shell, places the subclass layout from getContentViewId
 * inside it, and then calls initData followed by initView. The update path starts in
 * initUpdatePopupWindow, whose button creates the UpdateAppUtil kept in downloadUtil. A
 * DownloadCompleteEvent then installs the package, first sending the user to the unknown-sources
 * settings screen when that is needed, and onActivityResult finishes the install afterwards.
 */
package com.belvizo.agriculture.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.UpdateDataBean
import com.belvizo.agriculture.event.DownloadCompleteEvent
import com.belvizo.agriculture.util.UpdateAppUtil
import com.belvizo.agriculture.view.LoadingDialog

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 封装所有的activity
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Points at the activity itself; subclasses may replace it, and hideSoftKeyboard and the
     * update dialog use whatever it holds.
     */
    var context : Context = this
        protected set
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set only when the update button is pressed; the install paths below read it.
     */
    private lateinit var downloadUtil : UpdateAppUtil

    abstract fun getContentViewId() : Int

    abstract fun initData()

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // The subclass layout is inflated without a parent and inserted at index 0, so it is drawn
        // beneath any other children the shell frame already holds.
        findViewById<FrameLayout>(R.id.base_content_layout).addView(layoutInflater.inflate(getContentViewId(),null),0)
        // Created before initData and initView so that subclasses can call showLoading from them.
        loadingDialog = LoadingDialog(this)
        findViewById<LinearLayout>(R.id.base_layout).setOnClickListener {
            hideSoftKeyboard()
        }
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
    }

    fun showLoading(){
        loadingDialog?.showDialog()
    }

    fun dismissLoading(){
        loadingDialog?.dismissDialog()
    }

    fun hideSoftKeyboard() {
        //得到输入管理对象
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //得到当前界面的视图对象
        val view = findViewById<LinearLayout>(R.id.base_layout)

        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
        imm.hideSoftInputFromWindow(
            view.windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    fun initUpdatePopupWindow(updateDataBean: UpdateDataBean.Data){
        val builder = AlertDialog.Builder(context, R.style.AlertDialog)
        val view =
            View.inflate(context, R.layout.popup_update, null)
        val update_msg = view.findViewById<AppCompatTextView>(R.id.text_update_msg)
        update_msg.text = updateDataBean.remark
        val text_version = view.findViewById<AppCompatTextView>(R.id.text_version)
        text_version.text = updateDataBean.version
        val button_update = view.findViewById<Button>(R.id.button_update)
        button_update.setOnClickListener {
            try{
                // A new UpdateAppUtil is made for each press, and any exception from it is shown
                // to the user as a toast instead of crashing.
                downloadUtil = UpdateAppUtil(this)
                downloadUtil.download(updateDataBean.downloadPath,"agriculture.apk","正在下载")
                downloadUtil.showProgress()
            }catch (e:Exception){
                e.printStackTrace()
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show()
            }
        }
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DownloadCompleteEvent) {
        // From Android O, installing another package needs the per-app install-unknown-apps
        // permission. Without it, the user is sent to that settings page for this package with
        // request code 110, which onActivityResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageManager.canRequestPackageInstalls()){
                downloadUtil.installApk()
            }else{
                startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:$packageName")),110)
            }
        }else{
            downloadUtil.installApk()
        }
    }

    /*用户未开启安装权限时，前往手动授予*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen answers RESULT_CANCELED even when the user allows installs, so the
        // permission itself is checked.
        if (requestCode == 110 && packageManager.canRequestPackageInstalls()){
            downloadUtil.installApk()
        }
    }
}
