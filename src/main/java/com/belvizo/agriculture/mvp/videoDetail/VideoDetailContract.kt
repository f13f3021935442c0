/*
 * Pairs a view and a presenter for one camera. The presenter loads device info by serial number
 * and sends pan-tilt commands, and the view receives the loaded EZDeviceInfo.
 */
package com.belvizo.agriculture.mvp.videoDetail

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.videogo.openapi.EZConstants
import com.videogo.openapi.bean.EZDeviceInfo

interface VideoDetailContract {
    interface View : BaseView<Presenter> {
        fun getDeviceInfoSuc(ezDeviceInfo: EZDeviceInfo)
    }

    interface Presenter : BasePresenter {
        fun getDeviceInfo(videoSn:String)
        /**
         *   方向控制
         * @param command 操作指令
         * @param action 操作命令
         */
        fun ptzOption(videoSn: String,command: EZConstants.EZPTZCommand, action: EZConstants.EZPTZAction)
    }
}
