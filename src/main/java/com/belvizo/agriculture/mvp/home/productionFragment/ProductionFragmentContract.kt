/*
 * Pairs the production list screen with its presenter: the presenter takes calls to load an area's
 * units or to finish a farm work, and reports success back through the view's Suc methods.
 */
package com.belvizo.agriculture.mvp.home.productionFragment

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ProductionFragmentDataBean

interface ProductionFragmentContract {
    interface Presenter: BasePresenter {
        fun getProductionUnitList(areaId: Int)
        fun setFarmWorkDone(farmWorkId: Int)
    }
    interface View: BaseView<Presenter> {
        fun getProductionUnitListSuc(productionUnitList: List<ProductionFragmentDataBean.Data>)
        fun setFarmWorkDoneSuc()
    }
}
