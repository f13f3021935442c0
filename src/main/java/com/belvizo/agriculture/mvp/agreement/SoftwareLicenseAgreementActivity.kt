/*
 * Shows a static software license agreement screen from the layout id returned by
 * getContentViewId. initView reveals the shared back arrow, sets the title text and closes the
 * screen when the arrow is tapped.
 */
package com.belvizo.agriculture.mvp.agreement

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity

/**
 * 软件许可使用协议界面
 */
class SoftwareLicenseAgreementActivity:BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_software_license_agreement
    }

    /**
     * Nothing to load, because the screen shows only fixed layout content.
     */
    override fun initData() {

    }

    override fun initView() {
        //设置退出按钮的点击事件
        val arrowBack = findViewById<AppCompatImageButton>(R.id.arrow_back)
        arrowBack.visibility = View.VISIBLE
        val title = findViewById<TextView>(R.id.textview_title)
        title.text = getString(R.string.software_license_agreement_title)
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
    }
}
