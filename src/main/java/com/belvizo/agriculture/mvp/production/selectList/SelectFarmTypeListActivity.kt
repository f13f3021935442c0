/*
 * Shows the tenant's farm record types in a multi-select list and returns the chosen ones to the
 * caller as the activity result. initData loads the types for the stored tenant id and preselects
 * the positions passed in through the SELECT_FARM_TYPE_LIST extra. On Finish, the selected
 * positions are sorted and mapped back to entries of farmRecordTypeList to build comma-joined name
 * and id strings. The adapter's checkedList holds list positions, not ids, so it is only
 * meaningful while farmRecordTypeList keeps the same order.
 */
package com.belvizo.agriculture.mvp.production.selectList

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.MultiSelectFarmTypeRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.FarmRecordTypeListDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SelectFarmTypeListActivity : BaseActivity() {
    private var farmRecordTypeList = ArrayList<FarmRecordTypeListDataBean.Data>()
    /**
     * The adapter is built on this same list instance, so the list is refilled in place rather
     * than replaced.
     */
    private var multiSelectFarmTypeRecyclerViewAdapter = MultiSelectFarmTypeRecyclerViewAdapter(this,farmRecordTypeList)
    private var farmWorkTypeName = ""
    private var farmWorkTypeId = ""

    @SuppressLint("CheckResult")
    override fun initData() {
        val userInfoSharedPreferences =
            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        // -1 is the fallback when no tenant id has been stored, and it is sent to the request
        // unchanged.
        val tenantId = userInfoSharedPreferences.getInt("TENANT_ID", -1)
        ServiceCreator.create().getFarmRecordType(tenantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy (
                onError = {
                    Toast.makeText(context, R.string.please_check_the_network, Toast.LENGTH_SHORT).show()
                },
                onNext = {
                    if (it.code == 0){
                        // Clearing and refilling keeps the adapter's reference valid; assigning a
                        // new list would leave the adapter showing the old one.
                        farmRecordTypeList.clear()
                        farmRecordTypeList.addAll(it.data)
                        // The preselection is applied only after the data arrives, because the
                        // incoming positions index into the freshly loaded list.
                        multiSelectFarmTypeRecyclerViewAdapter.checkedList.clear()
                        multiSelectFarmTypeRecyclerViewAdapter.checkedList.addAll(
                            intent.getIntegerArrayListExtra("SELECT_FARM_TYPE_LIST"))
                        multiSelectFarmTypeRecyclerViewAdapter.notifyDataSetChanged()
                    }
                }
            )
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.farm_type)
        findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.text_right).text = getString(R.string.finish)
        findViewById<Button>(R.id.text_right).setOnClickListener {
            // Sorting makes the output follow list order rather than tap order, e.g. checked
            // positions [2, 0] yield the name of entry 0 before entry 2.
            multiSelectFarmTypeRecyclerViewAdapter.checkedList.sort()
            farmWorkTypeName = ""
            farmWorkTypeId = ""

            // Each entry is prefixed with a comma, e.g. positions 0 and 2 with ids 5 and 9 build
            // ",5,9", which substring(1) below turns into "5,9".
            for (i in multiSelectFarmTypeRecyclerViewAdapter.checkedList){
                farmWorkTypeName += ",${farmRecordTypeList[i].name}"
                farmWorkTypeId += ",${farmRecordTypeList[i].id}"
            }

            // With nothing selected both strings stay empty, so the substring calls are skipped
            // and empty strings are returned.
            if (farmWorkTypeName.isNotEmpty()){
                farmWorkTypeName = farmWorkTypeName.substring(1)
            }
            if (farmWorkTypeId.isNotEmpty()){
                farmWorkTypeId = farmWorkTypeId.substring(1)
            }
            // The sorted positions are returned as well, so the caller can pass them back as
            // SELECT_FARM_TYPE_LIST to restore this selection next time.
            setResult(RESULT_OK,Intent().putExtra("SELECT_FARM_TYPE_NAME",farmWorkTypeName)
                .putExtra("SELECT_FARM_TYPE_ID",farmWorkTypeId)
                .putIntegerArrayListExtra("SELECT_FARM_TYPE_LIST",multiSelectFarmTypeRecyclerViewAdapter.checkedList))

            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_view_farm_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_farm_type).adapter = multiSelectFarmTypeRecyclerViewAdapter
    }

    override fun getContentViewId(): Int = R.layout.activity_list_select_farm_type
}
