/*
 * Shows a screen with a back arrow that finishes the activity, a title from string resources, and
 * a vertical RecyclerView. initView attaches a LinearLayoutManager and an adapter built over a
 * fixed two-entry list of strings. initData is empty, so nothing is loaded after the view is set
 * up.
 */
package com.belvizo.agriculture.mvp

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.DiseaseControlRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity

class DiseaseControlActivity : BaseActivity() {

    private val diseaseControlList = listOf("1","2")
    /**
     * Built when the activity object is constructed, before initView runs; initView only attaches
     * this ready-made adapter to the RecyclerView.
     */
    private val diseaseControlRecyclerViewAdapter = DiseaseControlRecyclerViewAdapter(this, diseaseControlList)

    override fun getContentViewId(): Int {
        return R.layout.activity_disease_control
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.disease_control)

        findViewById<RecyclerView>(R.id.recycler_view_disease_control).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = diseaseControlRecyclerViewAdapter
        }
    }

    override fun initData() {

    }

}
