/*
 * Links the retrieval screen and its presenter: the presenter requests codes and checks typed
 * ones, and the view learns when a code was sent.
 */
package com.belvizo.agriculture.mvp.retrievePassword

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface RetrievePasswordContract {

    interface View : BaseView<Presenter> {

        fun getPhoneVerifyCodeSuc()

    }

    interface Presenter : BasePresenter {

        fun getPhoneVerifyCode(phone: String)

        fun verifyPhomeCode(phone: String, verifyCode: String): Boolean
    }
}
