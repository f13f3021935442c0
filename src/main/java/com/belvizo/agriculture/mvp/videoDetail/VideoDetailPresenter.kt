/*
 * Implements the camera detail presenter on top of EZOpenSDK and moves its blocking calls onto the
 * IO thread. getDeviceInfo delivers the looked-up device to the view on the main thread. A
 * BaseException instead becomes a fixed network error message. ptzOption is fire-and-forget: its
 * result never reaches the view, and failures are only printed. Both methods add their
 * subscriptions to compositeDisposable, and unSubscribe clears them.
 */
package com.belvizo.agriculture.mvp.videoDetail

import android.content.Context

import com.belvizo.agriculture.R
import com.videogo.exception.BaseException
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.bean.EZDeviceInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class VideoDetailPresenter(private var videoDetailView: VideoDetailContract.View, private var context: Context) : VideoDetailContract.Presenter {
    private val compositeDisposable = CompositeDisposable()

    init {
        videoDetailView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun ptzOption(videoSn:String,command: EZConstants.EZPTZCommand, action: EZConstants.EZPTZAction) {
        try {
            // This outer try only sees errors raised while building and subscribing. The SDK call
            // runs later on the IO thread and is caught inside.
            compositeDisposable.add(
                    Observable.create<Boolean> {
                        try {
                            // If the SDK call throws, the exception is printed and the Observable
                            // neither emits nor errors, so the subscriber gets nothing.
                            EZOpenSDK.getInstance().controlPTZ(videoSn, 1, command, action, 1);
                            it.onNext(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                            .subscribeOn(Schedulers.io())
                            .subscribe {
                                // There is no observeOn here, so this runs on the IO thread and
                                // only logs the emitted value.
                                println("控制成功$it")
                            }
            )
        }catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getDeviceInfo(videoSn:String) {
        compositeDisposable.add(
                Observable.create<EZDeviceInfo> {
                    try {
                        // Emits at most one EZDeviceInfo per call and never calls onComplete.
                        it.onNext(
                                EZOpenSDK.getInstance().getDeviceInfo(videoSn)
                        )
                    } catch (e: BaseException) {
                        e.printStackTrace()
                        // Sends the failure to onError, which shows please_check_the_network on
                        // the main thread regardless of the exception's actual cause.
                        it.onError(e)
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = {
                                    videoDetailView.error(context.getString(R.string.please_check_the_network))
                                },
                                onNext = {
                                    videoDetailView.getDeviceInfoSuc(it)
                                }
                        )

        )
    }
}
