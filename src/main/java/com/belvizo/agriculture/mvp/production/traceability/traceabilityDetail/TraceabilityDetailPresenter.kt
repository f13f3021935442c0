/*
 * Fetches one page of farm records on the io scheduler and hands the result to the view on the
 * main thread. A reply with code 0 goes to getFarmRecordList. A reply with any other code goes to
 * error with the server's msg. A transport failure goes to error with the network message string.
 * Each request's subscription is kept in compositeDisposable until unSubscribe clears it.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityDetail

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TraceabilityDetailPresenter(private var view:TraceabilityDetailContract.View,
                                  private var context: Context):TraceabilityDetailContract.Presenter {
    override fun getFarmRecordList(farmWorkId: Int, pageNo: Int, pageSize: Int) {
        compositeDisposable.add(
            ServiceCreator
                .create()
                .getFarmRecordList(farmWorkId, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                },onNext = {
                    if (it.code==0) {
                        view.getFarmRecordList(it.data)
                    }else{
                        view.error(it.msg)
                    }
                }))
    }

    /**
     * This initializer runs during construction, before the init block, so the container exists
     * before any request is made.
     */
    private var compositeDisposable= CompositeDisposable()
    init {
        // Registering here means building the presenter is enough to connect it to the view.
        view.setPresenter(this)
    }
    override fun unSubscribe() {
        // clear() disposes any pending requests, so no callback reaches the view afterwards, and
        // it leaves the container usable for later requests.
        compositeDisposable.clear()
    }
}
