/*
 * Declares how the edit-profile screen and its presenter talk: the presenter submits one field
 * change, and the view receives the success message.
 */
package com.belvizo.agriculture.mvp.modifyInformation

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface ModifyInformationContract {

    interface View: BaseView<Presenter> {
        fun modifyInformationSuc(msg: String)
    }

    interface Presenter: BasePresenter {
        /**
         * A modifyType of 0 means the real name, and any other value means the email.
         */
        fun modifyInformation(modifyItem: String, userId: Int, modifyType: Int)
    }
}
