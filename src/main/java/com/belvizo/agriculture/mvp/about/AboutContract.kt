/*
 * Pairs the About view, which receives newer-version data, with a presenter that checks against an
 * installed version code.
 */
package com.belvizo.agriculture.mvp.about

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.UpdateDataBean

interface AboutContract {

    interface View : BaseView<Presenter> {
        fun checkUpdateSuc(updateDataBean: UpdateDataBean.Data)
    }

    interface Presenter : BasePresenter {
        fun checkUpdate(versionCode: Int)
    }
}
