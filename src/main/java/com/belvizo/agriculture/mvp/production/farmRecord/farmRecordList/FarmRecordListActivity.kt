/*
 * Shows a farm record screen with two top tabs: production units (a current list plus a paged
 * history list) and farm work filtered by record type. Each request passes the tenant id from
 * shared preferences and the AREA_ID from the intent, and the presenter answers through the View
 * callbacks. The callbacks refill the backing lists and notify their adapters. Scroll listeners
 * move the page counters forward and ask for the next page, while responses overwrite those
 * counters with the returned pageNo. The record types must arrive first, because their tabs are
 * what trigger the farm work requests.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.FarmWorkByRecordTypeRecyclerViewAdapter
import com.belvizo.agriculture.adapter.ProductionUnitListRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.FarmRecordTypeListDataBean
import com.belvizo.agriculture.data.model.GetFarmWorkByRecordTypeDataBean
import com.belvizo.agriculture.data.model.ProductionUnitListDataBean
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate.FarmRecordCreateActivity
import com.belvizo.agriculture.util.RecyclerViewUtil
import kotlinx.android.synthetic.main.activity_farm_record_list.*
import kotlin.math.ceil

class FarmRecordListActivity : BaseActivity(), FarmRecordListContract.View {

    override fun getContentViewId() = R.layout.activity_farm_record_list

    override fun initData() {

        // The presenter must exist before any request. Record types are loaded once here, while
        // the unit lists are reloaded on every onResume.
        presenter = FarmRecordListPresenter(this, this)
        //获取农事类型列表
        presenter?.getFarmRecordType(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1))


    }

    override fun onResume() {
        super.onResume()
        //当前生产单元列表
        presenter?.getProtectUnitList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1), intent.getIntExtra("AREA_ID", -1), 0, 1, 100)
        //历史生产单元列表
        historyCurrPageNo = 1
        presenter?.getProtectUnitList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1), intent.getIntExtra("AREA_ID", -1), 1, historyCurrPageNo)

    }

    /**
     * Every call goes through ?., so a request made before the presenter is set is silently
     * skipped.
     */
    private var presenter: FarmRecordListContract.Presenter? = null

    private val currList = ArrayList<ProductionUnitListDataBean.Data.Data_2>()
    private val historyList = ArrayList<ProductionUnitListDataBean.Data.Data_2>()
    private val farmWorkList = ArrayList<GetFarmWorkByRecordTypeDataBean.Data.Data_2>()
    private var productionUnitCurrListRecyclerViewAdapter = ProductionUnitListRecyclerViewAdapter(currList,this,0,isHistory = false)
    private var productionUnitHistoryListRecyclerViewAdapter= ProductionUnitListRecyclerViewAdapter(historyList,this,1,isHistory = true)
    private var farmWorkByRecordTypeRecyclerViewAdapter = FarmWorkByRecordTypeRecyclerViewAdapter(this, farmWorkList)
    /**
     * The total-page fields start at 1 so that no load-more request fires before the first
     * response reports the real total.
     */
    private var historyCurrPageNo = 1
    private var historyTotalPage = 1
    private var farmWorkPageNo = 1
    private var farmWorkTotalPage = 1
    /**
     * Stays -1 until an operation tab is selected.
     */
    private var farmRecordTypeId = -1

    override fun initView() {

        //返回
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }


        //标题
        textview_title.visibility = View.GONE

        //右边
        right_image_button.visibility = View.VISIBLE

        right_image_button.setImageResource(R.drawable.add_pen)
        right_image_button.setOnClickListener {
            // The area id is forwarded to the create screen, and onResume reloads both unit lists
            // when the user comes back.
            startActivity(Intent(context, FarmRecordCreateActivity::class.java).putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1)))
        }
        //顶部tab
        tab_layout_title.visibility = View.VISIBLE
        tab_layout_title.addTab(tab_layout_title.newTab().setText(getString(R.string.production_unit)))
        tab_layout_title.addTab(tab_layout_title.newTab().setText(getString(R.string.operation_type)))
        tab_layout_title.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        ll_production_unit.visibility = View.VISIBLE
                        ll_operation_type.visibility = View.INVISIBLE
                    }
                    1 -> {
                        ll_production_unit.visibility = View.INVISIBLE
                        ll_operation_type.visibility = View.VISIBLE
                    }
                }
            }
        })

        recycler_view_current.layoutManager = LinearLayoutManager(this)
        recycler_view_current.adapter = productionUnitCurrListRecyclerViewAdapter
        recycler_view_current.setHasFixedSize(true)
        // With nested scrolling off, both lists scroll together inside the NestedScrollView
        // ll_production_unit, which is why history paging is driven by that view's scroll
        // listener.
        recycler_view_current.isNestedScrollingEnabled = false


        recycler_view_history.layoutManager = LinearLayoutManager(this)
        recycler_view_history.adapter = productionUnitHistoryListRecyclerViewAdapter
        recycler_view_history.setHasFixedSize(true)
        recycler_view_history.isNestedScrollingEnabled = false

        // The bottom is reached when scrollY equals the child height minus the view height; for
        // example, a child of 2400 px in a 1600 px view is at the bottom at scrollY 800.
        ll_production_unit.setOnScrollChangeListener { v: NestedScrollView, _: Int,   scrollY: Int,   _: Int,   _: Int ->
            // 如果滑动到底
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                //判断是否还有下一页
                if (historyCurrPageNo < historyTotalPage) {
                    //加载更多历史列表
                    productionUnitHistoryListRecyclerViewAdapter.isLoadMore = true
                    // The counter is advanced before the request, and error() pulls it back if the
                    // request fails.
                    ++historyCurrPageNo
                    presenter?.getProtectUnitList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                        .getInt("TENANT_ID", -1),
                        intent.getIntExtra("AREA_ID", -1),1, historyCurrPageNo)
                }else {
                    // With no further page, the load-more footer is switched off.
                    productionUnitHistoryListRecyclerViewAdapter.isLoadMore = false
                    productionUnitHistoryListRecyclerViewAdapter.notifyDataSetChanged()
                }
            }
        }


        recycler_view_operation.layoutManager = LinearLayoutManager(this)
        recycler_view_operation.adapter = farmWorkByRecordTypeRecyclerViewAdapter

        recycler_view_operation.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging is checked only once scrolling has stopped at the bottom, not on every
                // scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && RecyclerViewUtil.isRecyclerViewSlideToBottom(recycler_view_operation)) {
                    //判断是否还有下一页
                    if (farmWorkPageNo < farmWorkTotalPage) {
                        //加载更多作业列表
                        farmWorkByRecordTypeRecyclerViewAdapter.isLoadMore = true
                        ++farmWorkPageNo
                        presenter?.getFarmWorkByRecordType(intent.getIntExtra("AREA_ID", -1), farmRecordTypeId, getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1), farmWorkPageNo)
                    }else {
                        farmWorkByRecordTypeRecyclerViewAdapter.isLoadMore = false
                        farmWorkByRecordTypeRecyclerViewAdapter.notifyDataSetChanged()
                    }
                }

            }
        })



    }

    override fun getPresenter() = presenter

    override fun setPresenter(presernter: FarmRecordListContract.Presenter?) {
        presenter = presernter
    }

    //获取当前生产单元成功
    override fun getProtectUnitCurrListSuc(productionUnitList: MutableList<ProductionUnitListDataBean.Data.Data_2>) {
        currList.clear()
        currList.addAll(productionUnitList)
        productionUnitCurrListRecyclerViewAdapter.notifyDataSetChanged()
    }

    //获取历史生产单元成功
    override fun getProtectUnitHistoryListSuc(productionUnitListDataBean: ProductionUnitListDataBean.Data) {
        // Pages are counted at 10 items each, matching the default pageSize; for example, a total
        // of 25 gives ceil(2.5) = 3 pages.
        historyTotalPage = ceil(productionUnitListDataBean.total / 10.0).toInt()
        historyCurrPageNo = productionUnitListDataBean.pageNo
        // A first page replaces the history, and any later page is appended to it.
        if (productionUnitListDataBean.pageNo == 1) historyList.clear()
        historyList.addAll(productionUnitListDataBean.data)
        productionUnitHistoryListRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun error(error: Any) {
        // A failed page is asked for again on the next scroll: each counter goes back to the pages
        // its list shows, and the footers stop loading.
        historyCurrPageNo = maxOf(1, ceil(historyList.size / 10.0).toInt())
        farmWorkPageNo = maxOf(1, ceil(farmWorkList.size / 10.0).toInt())
        productionUnitHistoryListRecyclerViewAdapter.isLoadMore = false
        productionUnitHistoryListRecyclerViewAdapter.notifyDataSetChanged()
        farmWorkByRecordTypeRecyclerViewAdapter.isLoadMore = false
        farmWorkByRecordTypeRecyclerViewAdapter.notifyDataSetChanged()
        Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show()
    }

    //获取农事类型成功
    override fun getFarmRecordTypeSuc(farmRecordTypeList: MutableList<FarmRecordTypeListDataBean.Data>) {
        // The listener is attached before the tabs are added, because TabLayout selects the first
        // tab added to an empty layout. That selection fires onTabSelected and loads farm work for
        // the first type.
        tab_layout_operation.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                farmWorkPageNo = 1
                // Tabs are added in list order, so the tab position indexes directly into
                // farmRecordTypeList.
                farmRecordTypeId = farmRecordTypeList[tab.position].id
                presenter?.getFarmWorkByRecordType(intent.getIntExtra("AREA_ID", -1), farmRecordTypeId, getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1), farmWorkPageNo)

            }
        })

        for (farmRecordType in farmRecordTypeList) {
            tab_layout_operation.addTab(tab_layout_operation.newTab().setText(farmRecordType.name))
        }
    }

    //获取农事作业成功
    override fun getFarmWorkByRecordTypeSuc(farmWorkDataBean: GetFarmWorkByRecordTypeDataBean.Data) {

        // This uses the same 10-per-page math as the history list; for example, a total of 11
        // gives 2 pages.
        farmWorkTotalPage = ceil(farmWorkDataBean.total / 10.0).toInt()
        farmWorkPageNo = farmWorkDataBean.pageNo
        // Only page 1 clears the list, so switching type tabs (which resets the page to 1)
        // replaces the old type's items.
        if (farmWorkDataBean.pageNo == 1) farmWorkList.clear()
        farmWorkList.addAll(farmWorkDataBean.data)
        farmWorkByRecordTypeRecyclerViewAdapter.notifyDataSetChanged()
    }

}
