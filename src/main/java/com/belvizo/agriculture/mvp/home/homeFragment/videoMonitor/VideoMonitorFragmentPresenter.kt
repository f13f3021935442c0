/*
 * Fetches one page of the video list on an IO thread and hands the result to the view on the main
 * thread. A code of 0 counts as success: the returned camera token goes to the EZOpenSDK instance,
 * the page goes to the view, and then the token is saved to private preferences. Any other code
 * sends msg to error, and a stream failure sends the network string.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.videoMonitor

import android.content.Context
import android.content.SharedPreferences

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import com.videogo.openapi.EZOpenSDK

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class VideoMonitorFragmentPresenter(
    private var videoMonitorView: VideoMonitorFragmentContract.View,
    private var context: Context
) : VideoMonitorFragmentContract.Presenter {
    /**
     * clear cancels every pending request but keeps the container usable, so later requests can
     * still be added.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        videoMonitorView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    /**
     * pageSize takes its default of 6 from the contract, which matches the fragment's division by
     * 6.
     */
    override fun getVideoList(areaId: Int, pageNo: Int, pageSize: Int) {
        compositeDisposable.add(
            ServiceCreator.create().getVideoList(areaId, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        if (it.code == 0) {
                            //设置摄像头设备token
                            EZOpenSDK.getInstance().setAccessToken(it.data.ezvizToken)
                            videoMonitorView.getVideoListSuc(it.data)
                            //保存摄像头设备token
                            val sharedPreferences: SharedPreferences =
                                context.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                            sharedPreferences.edit().putString("ACCESS_TOKEN", it.data.ezvizToken).apply()

                        } else {
                            videoMonitorView.error(it.msg)
                        }
                    },
                    onError = {
                        videoMonitorView.error(context.getString(R.string.please_check_the_network))
                    }
                )
        )
    }


}
