/*
 * Defines the MVP contract for creating a farm record: the presenter takes the creator, record
 * types, farm work, image paths, tenant, remark and target, and the view is told when it succeeds.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordCreate

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface FarmRecordCreateContract {
    interface Presenter : BasePresenter {
        fun addFarmRecord(
            creatorId: Int,
            farmRecordTypeIds: String,
            farmWorkId: Int,
            imgList: MutableList<String>,
            idTenant: Int,
            remark: String,
            target: String
        )
    }

    interface View : BaseView<Presenter> {
        fun addFarmRecordSuc()
    }
}
