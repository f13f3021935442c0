/*
 * Sends the remote control screen's two network calls, loading an area's control nodes and sending
 * one control action, off the main thread. Results come back on the main thread, where code 0 is
 * success and anything else is reported through the view's error. Both calls add their
 * subscriptions to the same CompositeDisposable, so one unSubscribe cancels whichever is still
 * pending.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.remoteControl

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class RemoteControlPresenter(private var remoteControlView: RemoteControlContract.View, private var context: Context) : RemoteControlContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        remoteControlView.setPresenter(this)
    }

    /**
     * Cancels any pending load or control request, and the container still accepts new ones
     * afterwards.
     */
    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    /**
     * On code 0 the view gets the full it.data list, which it uses to replace its current rows.
     */
    override fun getCtrlNodeValueByArea(areaId: Int) {
        compositeDisposable.add(ServiceCreator.create().getCtrlNodeValueByArea(areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            remoteControlView.error(context.getString(R.string.please_check_the_network))
                        },
                        onNext = {
                            if (it.code == 0) {
                                remoteControlView.getCtrlNodeValueByAreaSuc(it.data)
                            } else {
                                remoteControlView.error(it.msg)
                            }
                        }
                ))
    }

    /**
     * Uses the same thread and error handling as the load call. A successful result only calls
     * doCtrlNodeValueSuc and carries no data, so the node list is not reloaded here.
     */
    override fun doCtrlNodeValue(action: String, idRtNodeValue: String) {
        compositeDisposable.add(ServiceCreator.create().doCtrlNodeValue(action, idRtNodeValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            remoteControlView.error(context.getString(R.string.please_check_the_network))
                        },
                        onNext = {
                            if (it.code == 0) {
                                remoteControlView.doCtrlNodeValueSuc()
                            } else {
                                remoteControlView.error(it.msg)
                            }
                        }
                ))
    }

}
