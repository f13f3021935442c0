/*
 * Defines the presenter requests and view callbacks that the farm record list screen uses. The
 * unit list request serves both the current and history lists, and the activity passes curr 0 for
 * current and 1 for history. The history and farm work callbacks receive the whole Data page,
 * including total and pageNo, so the view can compute paging. The current callback receives only
 * the item list.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.FarmRecordTypeListDataBean
import com.belvizo.agriculture.data.model.GetFarmWorkByRecordTypeDataBean
import com.belvizo.agriculture.data.model.ProductionUnitListDataBean

interface FarmRecordListContract {
    interface Presenter : BasePresenter {
        //获取生产单元列表
        fun getProtectUnitList(idTenant: Int, areaId: Int, curr: Int, pageNo: Int, pageSize: Int = 10)

        //获取农事类型
        fun getFarmRecordType(idTenant: Int)

        //根据农事类型查询农事作业列表
        fun getFarmWorkByRecordType(areaId: Int, farmRecordTypeId: Int, idTenant: Int, pageNo: Int,pageSize: Int = 10)

    }

    interface View : BaseView<Presenter> {
        //获取生产单元列表成功(历史)
        fun getProtectUnitHistoryListSuc(productionUnitListDataBean: ProductionUnitListDataBean.Data)

        //获取当前生产单元列表成功
        fun getProtectUnitCurrListSuc(productionUnitList: MutableList<ProductionUnitListDataBean.Data.Data_2>)

        //获取农事类型成功
        fun getFarmRecordTypeSuc(farmRecordTypeList: MutableList<FarmRecordTypeListDataBean.Data>)

        //根据农事类型查询农事作业列表
        fun getFarmWorkByRecordTypeSuc(farmWorkDataBean: GetFarmWorkByRecordTypeDataBean.Data)
    }

}
