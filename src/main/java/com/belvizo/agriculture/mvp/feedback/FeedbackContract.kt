/*
 * Pairs the feedback screen, which receives success or error messages, with a presenter that sends
 * text, name, id and username.
 */
package com.belvizo.agriculture.mvp.feedback

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface FeedbackContract {

    interface View : BaseView<Presenter> {

        fun feedbackSuc(msg:String)


    }

    interface Presenter : BasePresenter {

        fun feedback(content: String, realName: String, userId: Int, username: String)
    }
}
