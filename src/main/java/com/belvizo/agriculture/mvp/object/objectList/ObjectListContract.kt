/*
 * Defines the MVP contract for an object list: the presenter loads a farm work's objects or
 * deletes one by id, and the view gets each success callback.
 */
package com.belvizo.agriculture.mvp.`object`.objectList

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.ObjectListDataBean

interface ObjectListContract {
    interface Presenter : BasePresenter {
        fun getObjectList(farmWorkId: Int)

        fun delObject(farmWorkObjId: Int)
    }

    interface View : BaseView<Presenter> {
        fun getObjectListSuc(objectList: List<ObjectListDataBean.Data>)

        fun delObjectSuc()
    }
}
