/*
 * Lets the user pick one production unit from the list loaded for the AREA_ID extra and returns it
 * to the caller. unitList is the same list the adapter draws from, so initData fills it in place
 * and then sets the adapter's checkedPosition. checkedPosition is first set by matching the
 * PRODUCTION_UNIT_NAME extra and then replaced by SELECT_UNIT_POSITION when that extra is present.
 * The finish action in initView reads checkedPosition back and returns that entry's name, ids and
 * position with RESULT_OK.
 */
package com.belvizo.agriculture.mvp.production.selectList

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.UnitSelectPopupRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.GetFarmWorkAndUnitDataBean
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_unit_list.*

class SelectUnitListActivity:BaseActivity() {

    // The adapter holds this exact list, so it is only changed in place with clear and addAll;
    // assigning a new list here would leave the adapter showing the old one.
    private var unitList=ArrayList<GetFarmWorkAndUnitDataBean.Data>()
    private var unitSelectPopupRecyclerViewAdapter=
        UnitSelectPopupRecyclerViewAdapter(this,unitList,1)
    override fun getContentViewId(): Int {
        return R.layout.activity_select_unit_list
    }
    private var farmWorkId=-1
    private var productUnitName=""
    @SuppressLint("CheckResult")
    override fun initData() {
        // On a transport error only a toast is shown, and a reply with a non-zero code is ignored,
        // so in both cases the list stays empty and finish keeps asking for a unit.
        ServiceCreator
            .create()
            .getFarmWorkAndUnit(intent.getIntExtra("AREA_ID",-1))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                Toast.makeText(context, R.string.please_check_the_network, Toast.LENGTH_SHORT).show()
            }, onNext = {
                if (it.code==0){
                    unitList.clear()
                    unitList.addAll(it.data)
                    // Each entry whose name equals the passed name overwrites checkedPosition, so
                    // when several entries share the name the last one wins; with no match the
                    // position is left as it was.
                    for (i in unitList.indices){
                        if (unitList[i].productUnitName==intent.getStringExtra("PRODUCTION_UNIT_NAME")){
                            unitSelectPopupRecyclerViewAdapter.checkedPosition=i
                        }
                    }
                    // The adapter's checkList is emptied before checkedPosition is finally set.
                    unitSelectPopupRecyclerViewAdapter.checkList.clear()
                    // This restores the position returned by an earlier pick
                    // (SELECT_UNIT_POSITION), or keeps the one above when none was passed.
                    unitSelectPopupRecyclerViewAdapter.checkedPosition=intent.getIntExtra("SELECT_UNIT_POSITION",unitSelectPopupRecyclerViewAdapter.checkedPosition)
                    // A full refresh is needed because the list was replaced in place and the
                    // checked row may have moved.
                    unitSelectPopupRecyclerViewAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun initView() {
        arrow_back.visibility=View.VISIBLE
        arrow_back.setOnClickListener{finish()}
        textview_title.text=getString(R.string.unit)
        text_right.visibility=View.VISIBLE
        text_right.text=getString(R.string.finish)
        text_right.setOnClickListener{
            // Name, unit id and farm work id all come from the entry at checkedPosition. The
            // position is echoed so the caller can hand it back next time. With no unit at that
            // position (none loaded yet), the screen asks for one and stays.
            if (unitSelectPopupRecyclerViewAdapter.checkedPosition !in unitList.indices) {
                Toast.makeText(context, R.string.please_select_unit, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            setResult(RESULT_OK,Intent()
                .putExtra("SELECT_UNIT_NAME",unitList[unitSelectPopupRecyclerViewAdapter.checkedPosition].productUnitName)
                .putExtra("SELECT_UNIT_ID",unitList[unitSelectPopupRecyclerViewAdapter.checkedPosition].productUnitId)
                .putExtra("SELECT_FARM_WORK_ID",unitList[unitSelectPopupRecyclerViewAdapter.checkedPosition].farmWorkId)
                .putExtra("SELECT_UNIT_POSITION",unitSelectPopupRecyclerViewAdapter.checkedPosition))
            finish()
        }
        // Example: if PRODUCTION_UNIT_NAME matches index 2 and SELECT_UNIT_POSITION is 4, the list
        // opens with row 4 checked, and finish returns entry 4 and position 4.
        recycler_view_unit_list.layoutManager=LinearLayoutManager(this)
        recycler_view_unit_list.adapter=unitSelectPopupRecyclerViewAdapter
    }
}
