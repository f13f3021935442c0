/*
 * Pairs a login view, which is told of success, with a presenter that logs in by phone and
 * password.
 */
package com.belvizo.agriculture.mvp.login

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface LoginContract {
    interface View: BaseView<Presenter> {
        fun loginSuc()
    }

    interface Presenter: BasePresenter {
        fun login(phone: String, password: String)
    }
}
