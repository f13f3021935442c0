/*
 * Pairs each presenter request with the view callback it answers through; a request ends either in
 * its matching Suc callback or in the view's error method.
 */
package com.belvizo.agriculture.mvp.production.investmentType

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentParentTypeDataBean

interface InvestmentTypeContract {

    interface Presenter : BasePresenter {
        fun getFarmWorkParentTypeList(tenantId: Int)
        /**
         * typeVal comes from an item of the parent list delivered earlier.
         */
        fun getFarmWorkChildTypeList(typeVal: Int)
    }

    interface View : BaseView<Presenter> {
        fun getFarmWorkParentTypeListSuc(parentList: List<ProductionInvestmentParentTypeDataBean.Data>)
        fun getFarmWorkChildTypeListSuc(childList: List<ProductionInvestmentChildTypeDataBean.Data>)
    }

}
