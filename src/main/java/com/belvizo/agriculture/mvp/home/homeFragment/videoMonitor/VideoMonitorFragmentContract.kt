/*
 * Pairs the view, which receives one page of video data, with the presenter, which fetches a page
 * of six entries by default.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.videoMonitor

import com.belvizo.agriculture.base.BasePresenter
import com.belvizo.agriculture.base.BaseView
import com.belvizo.agriculture.data.model.VideoListDataBean

interface VideoMonitorFragmentContract {

    interface View : BaseView<VideoMonitorFragmentContract.Presenter> {
        fun getVideoListSuc(dataBean: VideoListDataBean.Data)

    }


    interface Presenter : BasePresenter {
        fun getVideoList(areaId: Int, pageNo: Int, pageSize: Int = 6)

    }
}
