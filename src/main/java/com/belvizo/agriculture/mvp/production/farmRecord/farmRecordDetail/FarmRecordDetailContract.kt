/*
 * Pairs the farm-record detail view with its presenter: the presenter asks for a farm work's
 * summary and for one page of its records, and the view gets each result through its own Suc
 * callback, with failures going to error.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordDetail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.FarmRecordDetailDataBean
import com.belvizo.agriculture.data.model.FarmRecordDetailListDataBean

/**
 * 农事记录详情的契约类
 */
interface FarmRecordDetailContract {

    interface View : BaseView<Presenter> {

        fun getFarmRecordDetailSuc(farmRecordDetailDataBean: FarmRecordDetailDataBean.Data)

        fun getFarmRecordDetailListSuc(farmRecordDetailListDataBean: FarmRecordDetailListDataBean.Data)
    }

    interface Presenter : BasePresenter {

        fun getFarmRecordDetail(farmWorkId: Int)

        fun getFarmRecordDetailList(farmWorkId: Int, pageNo: Int, pageSize: Int = 10)
    }
}
