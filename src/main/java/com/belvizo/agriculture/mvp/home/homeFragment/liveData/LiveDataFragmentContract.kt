/*
 * Pairs the live data view with its presenter: the presenter fetches node values for an area id
 * and hands a successful result to getAreaNodeValuesSuc.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.liveData

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.AreaNodeValuesDataBean

interface LiveDataFragmentContract {
    interface View : BaseView<LiveDataFragmentContract.Presenter> {
        fun getAreaNodeValuesSuc(areaNodeValuesDataBean: AreaNodeValuesDataBean.Data)
    }
    interface Presenter : BasePresenter {
        fun getAreaNodeValues(areaId: Int)
    }
}
