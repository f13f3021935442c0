/*
 * Defines the view and presenter pair for the traceability detail screen. The view receives one
 * page of farm records, and the presenter fetches a page by farm work id and page number.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityDetail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.FarmRecordListDataBean

interface TraceabilityDetailContract {
    interface View:BaseView<Presenter>{
        fun getFarmRecordList(farmRecordDataBean: FarmRecordListDataBean.Data)
    }
    interface Presenter:BasePresenter{
        /**
         * The default of 10 is the page size the activity assumes when it divides the total by
         * 10.0.
         */
        fun getFarmRecordList(farmWorkId:Int,pageNo:Int,pageSize:Int=10)
    }
}
