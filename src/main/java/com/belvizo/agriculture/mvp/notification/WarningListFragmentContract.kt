/*
 * Pairs the warning list view, which receives one page of log warnings at a time, with a presenter
 * that fetches pages by number and user name.
 */
package com.belvizo.agriculture.mvp.notification

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.LogWarnListDataBean

/**
 * 描述:WarningListFragment页面的Contract类
 */
interface WarningListFragmentContract {

    interface View : BaseView<Presenter> {

        fun getLogWarnListSuc(warningData: LogWarnListDataBean.Data)

    }

    interface Presenter : BasePresenter {

        /**
         * pageSize defaults to 10, the page size the fragment assumes when it divides total by 10.
         */
        fun getLogWarnList(pageNo: Int, pageSize: Int = 10, username: String)

    }

}
