/*
 * Shows one farm work's summary and a paged list of its records, both looked up by the
 * FARM_WORK_ID extra (-1 when absent). initData builds the presenter and asks for the summary
 * once. onResume asks for page 1 of the list, and coming to rest at the bottom asks for the next
 * page while curPageNo is below totalPage. Replies arrive on the main thread through
 * getFarmRecordDetailSuc, getFarmRecordDetailListSuc or error, and these update the shared
 * farmRecordList, curPageNo and totalPage. The pen button opens the create screen with the AREA_ID
 * extra.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordDetail

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.FarmRecordRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.FarmRecordDetailDataBean
import com.belvizo.agriculture.data.model.FarmRecordDetailListDataBean
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate.FarmRecordCreateActivity
import com.belvizo.agriculture.util.RecyclerViewUtil
import kotlinx.android.synthetic.main.activity_farm_record_detail.*

class FarmRecordDetailActivity : BaseActivity(), FarmRecordDetailContract.View {

    // Backing list for the adapter, which is built on this same instance, so it is only changed in
    // place and then followed by notifyDataSetChanged.
    private var farmRecordList: ArrayList<FarmRecordDetailListDataBean.Data.Data_2> = ArrayList()
    private var farmRecordRecyclerViewAdapter = FarmRecordRecyclerViewAdapter(this, farmRecordList)
    // Page last requested or received, starting at 1; it moves ahead before each next-page request
    // and is reset by onResume, by the reply's pageNo and by error.
    private var curPageNo = 1
    // Page count from the last list reply; it stays 1 until then, so no second page is asked for
    // before the first reply.
    private var totalPage = 1

    private var presenter: FarmRecordDetailContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: FarmRecordDetailContract.Presenter?) { this.presenter = presenter }

    override fun getContentViewId(): Int {
        return R.layout.activity_farm_record_detail
    }

    override fun initData() {
        // The presenter's init also calls setPresenter with itself, so presenter is set twice to
        // the same object.
        presenter = FarmRecordDetailPresenter(this, this)
        presenter?.getFarmRecordDetail(intent.getIntExtra("FARM_WORK_ID", -1))
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first and any return from the create screen. It
        // requests page 1, so the list is rebuilt.
        curPageNo = 1
        presenter?.getFarmRecordDetailList(intent.getIntExtra("FARM_WORK_ID", -1), curPageNo)
    }

    override fun initView() {
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener { finish() }
        textview_title.text = intent.getStringExtra("PRODUCTION_UNIT_NAME")
        right_image_button.visibility = View.VISIBLE
        right_image_button.setImageResource(R.drawable.add_pen)
        right_image_button.setOnClickListener {
            // Only the area id is passed on; on return, onResume reloads page 1 of the list.
            startActivity(Intent(context, FarmRecordCreateActivity::class.java).putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1)))
        }
        recycler_view_farm_record.layoutManager = LinearLayoutManager(this)
        recycler_view_farm_record.adapter = farmRecordRecyclerViewAdapter
        recycler_view_farm_record.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recycler_view_farm_record.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动到最后一项
                    if (RecyclerViewUtil.isRecyclerViewSlideToBottom(recycler_view_farm_record)) {
                        // With total 25 and pages of 10, totalPage is 3, so pages 2 and 3 are
                        // fetched on the next two stops at the bottom; a further stop only clears
                        // isLoadMore and redraws.
                        if (curPageNo < totalPage) {
                            farmRecordRecyclerViewAdapter.isLoadMore = true
                            curPageNo += 1
                            presenter?.getFarmRecordDetailList(intent.getIntExtra("FARM_WORK_ID", -1), curPageNo)
                        } else {
                            farmRecordRecyclerViewAdapter.isLoadMore = false
                            farmRecordRecyclerViewAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    override fun getFarmRecordDetailSuc(farmRecordDetailDataBean: FarmRecordDetailDataBean.Data) {
        text_item_traceability_management_code.text = farmRecordDetailDataBean.batchCode
        text_item_traceability_management_name.text = farmRecordDetailDataBean.unitName
        text_item_traceability_management_type.text = farmRecordDetailDataBean.farmWorkType
        text_item_traceability_management_kind.text = farmRecordDetailDataBean.framWorkWariety
        // The IS_HISTORY_FARM_RECORD extra picks the prefix; both labels then add sumDay and 天, so
        // sumDay 12 ends the text with 12天.
        if (intent.getBooleanExtra("IS_HISTORY_FARM_RECORD", false)) {
            text_item_traceability_management_time.text = "已结束" + farmRecordDetailDataBean.sumDay + "天"
        } else {
            text_item_traceability_management_time.text = "已生长" + farmRecordDetailDataBean.sumDay + "天"
        }
    }

    override fun getFarmRecordDetailListSuc(farmRecordDetailListDataBean: FarmRecordDetailListDataBean.Data) {
        // Pages of 10 match the contract's default pageSize: total 21 gives ceil(2.1) = 3, and
        // total 0 gives 0, so curPageNo < totalPage is false and no more pages are requested.
        totalPage = Math.ceil(farmRecordDetailListDataBean.total / 10.0).toInt()
        // The reply's page number wins over the local counter, so the next scroll continues from
        // the page actually received.
        curPageNo = farmRecordDetailListDataBean.pageNo
        // Page 1 (first load and every onResume) replaces the list; later pages are appended.
        if (farmRecordDetailListDataBean.pageNo == 1) {
            farmRecordList.clear()
        }
        farmRecordList.addAll(farmRecordDetailListDataBean.data)
        farmRecordRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun error(obj: Any) {
        // A failed page is asked for again on the next scroll: the counter goes back to the pages
        // shown, and the footer stops loading.
        curPageNo = maxOf(1, Math.ceil(farmRecordList.size / 10.0).toInt())
        farmRecordRecyclerViewAdapter.isLoadMore = false
        farmRecordRecyclerViewAdapter.notifyDataSetChanged()
        // obj is either the network-check string or the server's msg, shown as given.
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }

}
