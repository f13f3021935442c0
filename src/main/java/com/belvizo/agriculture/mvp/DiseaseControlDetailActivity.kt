/*
 * Shows a detail screen whose only setup is a visible back arrow that finishes the activity and a
 * fixed title; initData is empty.
 */
package com.belvizo.agriculture.mvp

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity

class DiseaseControlDetailActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_disease_control_detail
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.textview_title).let {
            // Set from a literal instead of a string resource, so unlike the other screens this
            // title does not change with the app's string resources.
            it.text = "疫情报告"
        }
    }

    override fun initData() {

    }
}
