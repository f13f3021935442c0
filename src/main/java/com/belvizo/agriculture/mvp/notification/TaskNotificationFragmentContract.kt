/*
 * Declares the view and presenter pair for a paged task notification list: the presenter requests
 * one page for a user, ten items unless pageSize is given, and the view receives that page's data.
 */
package com.belvizo.agriculture.mvp.notification

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.TaskNotificationListDataBean

interface TaskNotificationFragmentContract {
    interface View : BaseView<Presenter> {
        fun getTaskNotificationListSuc(taskNotificationDataBean: TaskNotificationListDataBean.Data)
    }

    interface Presenter : BasePresenter {
        fun getTaskNotificationList(
            userId: Int,
            pageNo: Int,
            pageSize: Int = 10
        )
    }
}
