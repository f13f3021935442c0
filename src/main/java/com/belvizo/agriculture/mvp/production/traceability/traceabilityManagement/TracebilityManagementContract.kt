/*
 * Pairs the traceability screen's view and presenter: each presenter load method is answered by a
 * matching Suc callback on the view, which receives the fetched list.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.AreaProductUnitListDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.data.model.TraceabilityDataBean

interface TracebilityManagementContract {

    interface View : BaseView<Presenter> {

        fun getProductionUnitAreaListSuc(productionUnitList: List<AreaProductUnitListDataBean.Data>)

        fun getSubWorkTypeSelectListSuc(typeList: List<ProductionInvestmentChildTypeDataBean.Data>)

        fun getTraceabilityListSuc(traceabilityList: List<TraceabilityDataBean.Data>)

    }

    interface Presenter : BasePresenter {

        fun getProductionUnitAreaList(areaId: Int)

        fun getSubWorkTypeSelectList(tenantId: Int)

        /**
         * The activity passes -1 for a filter id when nothing is selected, the same id as its
         * unfiltered popup entries.
         */
        fun getTraceabilityList(areaId: Int, farmWorkTypeId: Int, prodUnitId: Int)

    }
}
