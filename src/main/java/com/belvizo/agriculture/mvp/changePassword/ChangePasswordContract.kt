/*
 * Pairs the change-password screen with its presenter: the view receives the success message, and
 * the presenter takes the new password and phone number.
 */
package com.belvizo.agriculture.mvp.changePassword

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

/**
 * 修改密码的回调
 */
interface ChangePasswordContract {
    interface View : BaseView<Presenter> {
        fun changePasswordSuc(msg:String)
    }

    interface Presenter :BasePresenter {
        fun changePassword(password:String,phone:String)
    }
}
