/*
 * Contract for the investment screen: the view requests scale units and submits an investment
 * record, and the presenter answers through getScaleUnitListSuc or, on a successful submit,
 * investmentSuc with the created farm work id.
 */
package com.belvizo.agriculture.mvp.production.investment

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ScaleUnitDataBean

interface InvestmentContract {

    interface Presenter : BasePresenter {
        fun getScaleUnitList()

        fun investment(
            beginDate: String,
            endDate: String,
            farmWorkVariety: String,
            prodUnitId: Int,
            remark: String,
            scale: String,
            scaleUnitCodeId: Int,
            subFarmWorkTypeId: Int,
            tenantId: Int
        )
    }

    interface View : BaseView<Presenter> {
        fun getScaleUnitListSuc(scaleUnitList: List<ScaleUnitDataBean.Data>)

        fun investmentSuc(farmWorkId: Int)
    }
}
