/*
 * Declares how the plan-detail screen and its presenter talk: the view asks to load, finish or
 * create a plan, and the presenter answers through one success callback per request.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planDetail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ProductionPlanDetailDataBean

interface ProductionPlanDetailContract {

    interface Presenter : BasePresenter {
        fun getPlanDetail(productPlanId: Int)

        fun setPlanFinished(productPlanId: Int, userId: Int)

        /**
         * Takes raw form values; the presenter validates them before sending, so callers may pass
         * empty strings.
         */
        fun createPlan(beginTime: String, endTime: String, comment: String, farmWork: String,
                       missionUserId: List<Int>, missionUserName: String,
                       productUnitId: String, productUnitName: String,
                       tenantId: String, userId: String)
    }

    interface View : BaseView<Presenter> {
        fun getPlanDetailSuc(planDetailDataBean: ProductionPlanDetailDataBean.Data)

        fun setPlanFinishedSuc()

        fun createPlanSuc()
    }

}
