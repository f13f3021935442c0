/*
 * Shows one traceability batch, with a header built from intent extras and a farm record list for
 * the FARM_WORK_ID extra that is loaded in pages of 10 through the presenter. initData creates the
 * presenter and asks for page 1. When scrolling stops at the bottom, the scroll listener asks for
 * the next page while curPageNo is below totalPage. The presenter answers through
 * getFarmRecordList, which replaces the list on page 1 and appends on later pages, or through
 * error, which moves the page counter back. curPageNo and totalPage are shared by the listener and
 * both callbacks, all on the main thread.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityDetail

import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.TraceabilityDetailFarmRecordRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.FarmRecordListDataBean
import com.belvizo.agriculture.util.RecyclerViewUtil

import kotlinx.android.synthetic.main.activity_traceability_detail.*

import kotlin.math.ceil

class TraceabilityDetailActivity:BaseActivity(),TraceabilityDetailContract.View {
    private var presenter:TraceabilityDetailContract.Presenter?=null
    private var farmRecordList=ArrayList<FarmRecordListDataBean.Data.Data_2>()
    private var traceabilityDetailFarmRecordRecyclerViewAdapter=
        TraceabilityDetailFarmRecordRecyclerViewAdapter(farmRecordList,this)
    /**
     * curPageNo is 1-based and is the last page requested. totalPage starts at 1, so no further
     * page is requested until a reply has set the real count.
     */
    private var curPageNo=1
    private var totalPage=1

    override fun getContentViewId(): Int {
        return R.layout.activity_traceability_detail
    }

    override fun initData() {
        // The presenter's init also registers itself with this view.
        setPresenter(TraceabilityDetailPresenter(this,
            this
        ))
        getPresenter()?.getFarmRecordList(intent.getIntExtra("FARM_WORK_ID",-1),curPageNo)
    }

    override fun initView() {
        arrow_back.visibility=View.VISIBLE
        arrow_back.setOnClickListener{finish()}
        textview_title.text=getString(R.string.traceability_object)
        text_item_traceability_management_code.text=intent.getStringExtra("TRACEABILITY_BATCH_CODE")
        text_item_traceability_management_name.text=intent.getStringExtra("PRODUCTION_UNIT_NAME")
        // The type and variety fields get fixed label prefixes in front of the passed values.
        text_item_traceability_management_type.text="类型："+intent.getStringExtra("SELECT_PRODUCTION_TYPE_NAME")
        text_item_traceability_management_kind.text="品种："+intent.getStringExtra("TRACEABILITY_FARM_VARIETY")
        text_item_traceability_management_time.text=intent.getStringExtra("TRACEABILITY_PROGRESS_DESC")
        recycler_view_farm_record_list.layoutManager=LinearLayoutManager(this)
        recycler_view_farm_record_list.adapter=traceabilityDetailFarmRecordRecyclerViewAdapter
        recycler_view_farm_record_list.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 是否是框架写好的空闲状态
                if (newState==RecyclerView.SCROLL_STATE_IDLE) {
                    if (RecyclerViewUtil.isRecyclerViewSlideToBottom(recycler_view_farm_record_list)){
                        if (curPageNo<totalPage){
                            // The adapter is flagged to show its loading state while the next page
                            // is in flight.
                            traceabilityDetailFarmRecordRecyclerViewAdapter.isLoadMore=true
                            // The counter moves ahead before the request is made; error() moves it
                            // back if the page fails.
                            curPageNo++
                            getPresenter()?.getFarmRecordList(intent.getIntExtra("FARM_WORK_ID",-1),curPageNo)
                        }else{
                            // At the last page the loading state is turned off, and the refresh
                            // redraws the list without it.
                            traceabilityDetailFarmRecordRecyclerViewAdapter.isLoadMore=false
                            traceabilityDetailFarmRecordRecyclerViewAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    override fun getPresenter(): TraceabilityDetailContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: TraceabilityDetailContract.Presenter?) {
        this.presenter=presenter
    }

    override fun getFarmRecordList(farmRecordDataBean: FarmRecordListDataBean.Data) {
        // Ten records per page, matching the presenter's default page size. Example: total 23
        // gives ceil(2.3) = 3 pages; total 0 gives 0 pages, so no further page is ever requested.
        totalPage=ceil(farmRecordDataBean.total/10.0).toInt()
        // The counter follows the page the server reports, not the one this screen asked for.
        curPageNo=farmRecordDataBean.pageNo
        // Page 1 replaces the list, so loading page 1 again does not duplicate the records.
        if (farmRecordDataBean.pageNo==1) {
            farmRecordList.clear()
            farmRecordList.addAll(farmRecordDataBean.data)
        }else{
            farmRecordList.addAll(farmRecordDataBean.data)
        }
        traceabilityDetailFarmRecordRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun error(obj: Any) {
        // A failed page is asked for again on the next scroll: the counter goes back to the pages
        // shown, and the footer stops loading.
        curPageNo=maxOf(1, ceil(farmRecordList.size/10.0).toInt())
        traceabilityDetailFarmRecordRecyclerViewAdapter.isLoadMore=false
        traceabilityDetailFarmRecordRecyclerViewAdapter.notifyDataSetChanged()
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }
}
