/*
 * Defines how the members-list screen and its presenter talk: the presenter loads members and
 * filters them by name, and the view receives each result.
 */
package com.belvizo.agriculture.mvp.members_list

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.MembersListDataBean

interface MembersListContract {

    interface View: BaseView<Presenter> {
        fun getMembersListSuc(membersList: List<MembersListDataBean.Data>)

        /**
         * Receives only members whose real name contains the query.
         */
        fun searchSuc(searchList: List<MembersListDataBean.Data>)
    }

    interface Presenter: BasePresenter {
        fun getMembersList(tenantId: Int)

        fun search(name: String)
    }
}
