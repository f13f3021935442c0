/*
 * Declares the view and presenter pair for a category detail screen: the presenter loads node
 * values for a category, tenant and area, then requests chart logs for the rows the user checks or
 * for a new date. The view receives each result through its success callbacks.
 */
package com.belvizo.agriculture.mvp.monitor_category_detail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.AiRtNodeValueLogDataBean
import com.belvizo.agriculture.data.model.NodeValueByCategoryDataBean
import java.util.TreeMap

interface MonitorCategoryDetailContract {
    interface View : BaseView<Presenter> {

        fun getNodeValueByCategorySuc(list: List<NodeValueByCategoryDataBean.Data>)

        fun getChartDataSuc(aiLogList: List<AiRtNodeValueLogDataBean.Data>)

        fun selectMultiButton(selectList: ArrayList<NodeValueByCategoryDataBean.Data>)
    }

    interface Presenter : BasePresenter {

        fun getNodeValueByCategory(
            oriCategory: Int,
            tenantId: Int,
            areaId: Int
        )

        /**
         * The presenter treats each key of checkedMap as an index into list, so every key must be
         * a valid position in it.
         */
        fun getChartDataFromMap(
            checkedMap: TreeMap<Int, Boolean>,
            list: List<NodeValueByCategoryDataBean.Data>
        )

        /**
         * Reuses the ids saved by the last getChartDataFromMap call, so it fetches nothing before
         * that call or after an empty selection.
         */
        fun getChartDataByDate(dateString: String)
    }
}
