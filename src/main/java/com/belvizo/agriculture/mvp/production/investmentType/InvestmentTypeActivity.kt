/*
 * Shows investment types as parent categories in tabs, with each tab listing its child types in a
 * divided vertical list. On start the activity builds its presenter and asks it for the parent
 * types of the tenant stored in shared preferences, adding one tab per item. Selecting a tab
 * requests that parent's child types, which then replace the list's contents. Failures are shown
 * as a short toast.
 */
package com.belvizo.agriculture.mvp.production.investmentType

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.InvestmentTypeRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentParentTypeDataBean

class InvestmentTypeActivity : BaseActivity(), InvestmentTypeContract.View {

    private var presenter: InvestmentTypeContract.Presenter? = null
    /**
     * Declared before the adapter so it already exists when passed to the adapter's constructor;
     * its contents are replaced in place and the field is never reassigned.
     */
    private val childList = ArrayList<ProductionInvestmentChildTypeDataBean.Data>()
    private val investmentTypeRecyclerViewAdapter = InvestmentTypeRecyclerViewAdapter(this, childList)

    override fun getContentViewId(): Int {
        return R.layout.activity_investment_type
    }

    override fun initData() {
        // The presenter's constructor already registers itself with this view, so this sets the
        // same instance again.
        setPresenter(InvestmentTypePresenter(this, this))
        // A missing tenant id falls back to -1 and is still sent.
        getPresenter()?.getFarmWorkParentTypeList(this.getSharedPreferences(
            "USER_INFO_SHARED_PREFERENCES",
            Context.MODE_PRIVATE
        ).getInt("TENANT_ID", -1))
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).apply {
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.textview_title).apply {
            text = this@InvestmentTypeActivity.getString(R.string.type)
        }

        findViewById<RecyclerView>(R.id.recycler_view_investment_type).apply {
            layoutManager = LinearLayoutManager(this@InvestmentTypeActivity)
            adapter = investmentTypeRecyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@InvestmentTypeActivity, DividerItemDecoration.VERTICAL))
        }
    }

    override fun getFarmWorkParentTypeListSuc(parentList: List<ProductionInvestmentParentTypeDataBean.Data>) {
        findViewById<TabLayout>(R.id.tab_layout_investment_type).apply {
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab positions match parentList indices because the tabs are added in list
                    // order. A pending reply for an earlier tab is dropped first.
                    getPresenter()?.unSubscribe()
                    // The parent's typeVal, not its typeDesc label, is the key for the child
                    // lookup.
                    getPresenter()?.getFarmWorkChildTypeList(parentList[tab.position].typeVal)
                }

            })

        }
        // The listener is attached before any tab exists, so adding the first tab to the empty
        // layout selects it and fires onTabSelected. That loads the first parent's child types
        // without a tap.
        parentList.forEach {
            findViewById<TabLayout>(R.id.tab_layout_investment_type).addTab(findViewById<TabLayout>(
                R.id.tab_layout_investment_type).newTab().setText(it.typeDesc))
        }
    }

    override fun getFarmWorkChildTypeListSuc(childList: List<ProductionInvestmentChildTypeDataBean.Data>) {
        // Clearing first makes a new tab's children replace the previous tab's rows rather than
        // append to them.
        this.childList.clear()
        this.childList.addAll(childList)
        investmentTypeRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun getPresenter(): InvestmentTypeContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: InvestmentTypeContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * obj is either the fixed network message or the server's msg, shown as text via toString.
     */
    override fun error(obj: Any) {
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
