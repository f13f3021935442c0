/*
 * Shows the About screen: the installed version name, a row that checks for updates, a feedback
 * row and a customer-service dial row. initData creates an AboutPresenter, and the update row
 * passes the installed versionCode to it. The presenter answers through checkUpdateSuc or error.
 * The activity clears the presenter's requests in onPause and is registered with EventBus between
 * onStart and onStop.
 */
package com.belvizo.agriculture.mvp.about

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.UpdateDataBean
import com.belvizo.agriculture.mvp.feedback.FeedbackActivity
import org.greenrobot.eventbus.EventBus

class AboutActivity : BaseActivity(),
    AboutContract.View {

    override fun getContentViewId(): Int = R.layout.activity_about

    private var aboutPresenter: AboutContract.Presenter? = null

    override fun initData() {
        //MVP模式，初始化P层
        setPresenter(AboutPresenter(this,this))
    }

    override fun initView() {
        //返回按钮
        findViewById<AppCompatImageButton>(R.id.arrow_back).setVisibility(View.VISIBLE)
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
        //标题
        findViewById<TextView>(R.id.textview_title).text = getString(R.string.about)
        //当前版本号
        findViewById<AppCompatTextView>(R.id.text_update).text = "V" + packageManager.getPackageInfo(packageName, 0).versionName
        //检查是否有新版本，有新版的话点击后进行更新提示
        findViewById<LinearLayout>(R.id.item_update).setOnClickListener {
            // The presenter compares this installed versionCode with the server's; before initData
            // has run aboutPresenter is null and the click does nothing.
            aboutPresenter?.checkUpdate(
                packageManager.getPackageInfo(packageName, 0).versionCode
            )
        }
        //意见反馈
        findViewById<LinearLayout>(R.id.item_feedback).setOnClickListener {
            startActivity(Intent(context, FeedbackActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.item_customer_service).setOnClickListener{
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.customer_service_phone))))
        }

    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onStart, so events arrive only while the screen is
        // visible.
        EventBus.getDefault().unregister(this)
    }

    override fun checkUpdateSuc(updateDataBean: UpdateDataBean.Data) {
        initUpdatePopupWindow(updateDataBean)
    }

    override fun error(error: Any) {
        // error receives either the server's msg or the presenter's network-failure string, and
        // both are shown through toString.
        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()
        // A check still in flight when the screen pauses is dropped, so no popup or toast appears
        // after leaving.
        aboutPresenter?.unSubscribe()
    }

    override fun getPresenter() = aboutPresenter
    override fun setPresenter(presenter: AboutContract.Presenter?) { aboutPresenter = presenter }

}
