/*
 * Pairs an add-object presenter, which submits a code with farm work and tenant ids, with a view
 * notified on success.
 */
package com.belvizo.agriculture.mvp.`object`.addObject

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface AddObjectContract {
    interface Presenter : BasePresenter {
        fun addObject(code: String, farmWorkId: Int, tenantId: Int)
    }

    interface View : BaseView<Presenter> {
        fun addObjectSuc()
    }
}
