/*
 * Defines the registration MVP contract: the view gets callbacks for a sent SMS code and a
 * finished registration, and the presenter sends codes, checks a code synchronously against a
 * phone, and registers.
 */
package com.belvizo.agriculture.mvp.register

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface RegisterContract {

    interface View : BaseView<Presenter> {

        fun getPhoneVerifyCodeSuc()

        fun registerSuc(msg: String)
    }

    interface Presenter : BasePresenter {

        fun getPhoneVerifyCode(phone: String)

        fun verifyPhomeCode(phone: String, verifyCode: String): Boolean

        fun register(inviteCode: String, name: String, password: String, phone: String)

    }
}
