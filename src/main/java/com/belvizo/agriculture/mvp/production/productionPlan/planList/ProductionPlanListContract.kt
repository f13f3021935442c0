/*
 * Pairs a presenter that fetches a plan list by user id, status and area id with a view that
 * receives the resulting list.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planList

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ProductionPlanListDataBean

interface ProductionPlanListContract {

    interface Presenter : BasePresenter {

        //userId, planStatus, areaId
        fun getPlanList(userId: Int, planStatus: Int, areaId: Int)

    }

    interface View : BaseView<Presenter> {

        fun getPlanListSuc(planList: MutableList<ProductionPlanListDataBean.Data>)

    }


}
