/*
 * Declares the two sides of the production-unit detail screen: a presenter that loads a unit by id
 * and sends node control commands, and a view that receives the loaded data.
 */
package com.belvizo.agriculture.mvp.production.productionUnitDetail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ProductionUnitDetailDataBean

interface ProductionUnitDetailContract {

    interface Presenter : BasePresenter {

        // productUnitId
        fun getProductionUnitDetail(productUnitId: Int)

        fun doCtrlNodeValue(action: String, idRtNodeValue: String)

    }

    interface View : BaseView<Presenter> {

        fun getProductionUnitDetailSuc(productionUnitDetailDataBean: ProductionUnitDetailDataBean.Data)

    }

}
