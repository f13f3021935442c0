/*
 * Shows one production unit's detail: its product type, days grown, recent farm records, a node
 * list and a switch-node list, loaded by a presenter from the PRODUCTION_UNIT_ID extra. onResume
 * starts the request and shows a loading indicator. The presenter later calls
 * getProductionUnitDetailSuc or error, and both dismiss the indicator. Three lists are each shared
 * with an adapter and refilled in place. A tab switches between the node list and the switch-node
 * list, and checks in the remote-control adapter are forwarded to the presenter's doCtrlNodeValue.
 */
package com.belvizo.agriculture.mvp.production.productionUnitDetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.RecentOperationRecyclerViewAdapter
import com.belvizo.agriculture.adapter.UnitDetailNodeParentRecyclerViewAdapter
import com.belvizo.agriculture.adapter.UnitDetailRemoteControlRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean
import com.belvizo.agriculture.mvp.`object`.objectList.ObjectListActivity
import com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate.FarmRecordCreateActivity

class ProductionUnitDetailActivity : BaseActivity(), ProductionUnitDetailContract.View {

    /**
     * Assigned in initData and again through setPresenter from the presenter's constructor; while
     * it is null, onResume and the check listener do nothing.
     */
    private var presenter : ProductionUnitDetailContract.Presenter? = null

    /**
     * Each list below is handed to its adapter at construction and later cleared and refilled in
     * place, so the adapter shows new data after notifyDataSetChanged.
     */
    private var recentOperationList = ArrayList<ProductionUnitDetailDataBean.Data.FarmRecord>()
    private var recentOperationRecyclerViewAdapter = RecentOperationRecyclerViewAdapter(this, recentOperationList)

    private var unitDetailNodeParentList = ArrayList<ProductionUnitDetailDataBean.Data.NodesMsg>()
    private var unitDetailNodeParentRecyclerViewAdapter = UnitDetailNodeParentRecyclerViewAdapter(this, unitDetailNodeParentList)

    private var unitDetailSwitchList = ArrayList<ProductionUnitDetailDataBean.Data.SwitchNodeMsg>()
    private var unitDetailRemoteControlRecyclerViewAdapter = UnitDetailRemoteControlRecyclerViewAdapter(this, unitDetailSwitchList)

    override fun initData() {
        presenter = ProductionUnitDetailPresenter(this, this)
        // Switch checks in the remote-control list reach the presenter unchanged, as an action
        // string and an idRtNodeValue string.
        unitDetailRemoteControlRecyclerViewAdapter.setOnCheckListener { action, idRtNodeValue ->
            presenter?.doCtrlNodeValue(action, idRtNodeValue)
        }
    }

    override fun onResume() {
        super.onResume()
        // -1 is sent when the extra is missing. The request runs on every resume, so the details
        // refresh after returning from the farm-record screens.
        presenter?.getProductionUnitDetail(intent.getIntExtra("PRODUCTION_UNIT_ID", -1))
        // The loader is shown after the request is issued, and both the success and the error
        // callback dismiss it.
        showLoading()
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })
        // The title comes from the PRODUCTION_UNIT_NAME extra, so it is set before any data loads.
        findViewById<TextView>(R.id.textview_title).text = intent.getStringExtra("PRODUCTION_UNIT_NAME")
        findViewById<AppCompatImageButton>(R.id.right_image_button).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.right_image_button).setImageResource(R.drawable.add_pen)
        // The create screen gets AREA_ID, FARM_WORK_ID and the unit name from this activity's own
        // intent rather than from the loaded detail, so it can open before the request returns;
        // missing ids are sent as -1.
        findViewById<AppCompatImageButton>(R.id.right_image_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                //新建农事记录
                startActivity(Intent(context, FarmRecordCreateActivity::class.java)
                    .putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1))
                    .putExtra("FARM_WORK_ID", intent.getIntExtra("FARM_WORK_ID", -1))
                    .putExtra("PRODUCTION_UNIT_NAME", intent.getStringExtra("PRODUCTION_UNIT_NAME")))
            }

        })

        findViewById<TabLayout>(R.id.tab_layout_unit_detail).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 0 shows the node list, and any other position shows the switch-node list.
                // Only visibility changes, so both adapters keep their data.
                if (tab.position == 0){
                    findViewById<RecyclerView>(R.id.recycler_view_node).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recycler_view_switch_node).visibility = View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.recycler_view_node).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view_switch_node).visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        findViewById<RecyclerView>(R.id.recycler_view_recent_operation).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_recent_operation).adapter = recentOperationRecyclerViewAdapter

        findViewById<RecyclerView>(R.id.recycler_view_node).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_node).adapter = unitDetailNodeParentRecyclerViewAdapter

        // Here only the tab listener changes this list's visibility, so its starting visibility
        // comes from the layout.
        findViewById<RecyclerView>(R.id.recycler_view_switch_node).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_switch_node).adapter = unitDetailRemoteControlRecyclerViewAdapter
    }

    override fun getProductionUnitDetailSuc(productionUnitDetailDataBean: ProductionUnitDetailDataBean.Data) {

        findViewById<AppCompatTextView>(R.id.text_production_unit_title).text = productionUnitDetailDataBean.productType

        // For example, a workDays of 12 gives the text 已生长12天.
        findViewById<AppCompatTextView>(R.id.text_production_time).text = "已生长" + productionUnitDetailDataBean.workDays + "天"

        // Each list is cleared before the new data is added, so repeated resumes do not append
        // duplicates.
        recentOperationList.clear()
        recentOperationList.addAll(productionUnitDetailDataBean.farmRecord)
        recentOperationRecyclerViewAdapter.notifyDataSetChanged()

        unitDetailNodeParentList.clear()
        unitDetailNodeParentList.addAll(productionUnitDetailDataBean.nodesMsg)
        unitDetailNodeParentRecyclerViewAdapter.notifyDataSetChanged()

        unitDetailSwitchList.clear()
        unitDetailSwitchList.addAll(productionUnitDetailDataBean.switchNodeMsg)
        unitDetailRemoteControlRecyclerViewAdapter.notifyDataSetChanged()

        dismissLoading()

        // The listener is set only when data arrives, and each success replaces it with one that
        // captures that response's farmWorkId; before the first response, this code sets no
        // listener on the button.
        findViewById<AppCompatImageButton>(R.id.button_farm_record_list).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {

                //农事记录列表
                startActivity(Intent(context, ObjectListActivity::class.java)
                    .putExtra("FARM_WORK_ID", productionUnitDetailDataBean.farmWorkId))

            }

        })

    }

    override fun getPresenter(): ProductionUnitDetailContract.Presenter? {
        return this.presenter
    }

    override fun setPresenter(presenter: ProductionUnitDetailContract.Presenter?) {
        this.presenter = presenter
    }

    override fun error(obj: Any) {
        // Whatever obj is, its toString text is toasted, and then the loader started in onResume
        // is hidden.
        Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show()
        dismissLoading()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_production_unit_detail
    }

}
