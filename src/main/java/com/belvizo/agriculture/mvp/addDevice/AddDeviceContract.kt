/*
 * Pairs the add-device screen's two success callbacks with the presenter's two binding requests.
 * An empty vdopwd, which is the default, makes the presenter leave the password out of the video
 * request.
 */
package com.belvizo.agriculture.mvp.addDevice

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView

interface AddDeviceContract {

    interface View : BaseView<Presenter> {
        fun bandTenantDevSuc()

        fun bindingVideoTenantSuc()
    }

    interface Presenter : BasePresenter {
        fun bandTenantDev(
            defDesc: String,
            serialNo: String,
            tenantId: Int
        )

        fun bindingVideoTenant(
            deviceName: String,
            vdopwd: String = "",
            tenantId: Int,
            vediosn: String,
            vfcode: String
        )
    }
}
