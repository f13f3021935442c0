/*
 * Defines the remote control contract. The presenter loads control nodes for an area and sends an
 * action to a single node value. The view gets back either the loaded list or a success signal
 * with no data.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.remoteControl

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.CtrlNodeValueByAreaDataBean

interface RemoteControlContract {
    interface View : BaseView<RemoteControlContract.Presenter> {
        fun getCtrlNodeValueByAreaSuc(remoteControlList: List<CtrlNodeValueByAreaDataBean.Data>)
        fun doCtrlNodeValueSuc()
    }

    interface Presenter : BasePresenter {
        fun getCtrlNodeValueByArea(areaId: Int)
        fun doCtrlNodeValue(action: String, idRtNodeValue: String)
    }
}
