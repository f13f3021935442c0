/*
 * Fetches a farm work's summary and its paged record list through the service from ServiceCreator,
 * running each call on the io scheduler and delivering results on the Android main thread. A reply
 * with code 0 passes its data to the view's success method; any other code sends its msg to
 * view.error, and a stream error sends the network-check string instead. Every subscription is
 * held in compositeDisposable, which unSubscribe clears so pending replies stop reaching the view.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordDetail

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class FarmRecordDetailPresenter(private var view: FarmRecordDetailContract.View, private var context: Context)
    : FarmRecordDetailContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        // Registers itself with the view on construction, so the view holds this presenter even if
        // the creator keeps no reference.
        view.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear, unlike dispose, leaves the container usable, so requests made later can still be
        // added and run.
        compositeDisposable.clear()
    }

    override fun getFarmRecordDetail(farmWorkId: Int) {
        compositeDisposable.add(ServiceCreator.create().getFarmRecordDetail(farmWorkId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                view.error(context.getString(R.string.please_check_the_network))
            },
            onNext = {
                if (it.code == 0) {
                    view.getFarmRecordDetailSuc(it.data)
                } else {
                    view.error(it.msg)
                }
            }
        ))
    }

    /**
     * Callers that omit pageSize get the contract's default of 10, which the activity's page count
     * assumes.
     */
    override fun getFarmRecordDetailList(farmWorkId: Int, pageNo: Int, pageSize: Int) {
        compositeDisposable.add(ServiceCreator.create().getFarmRecordDetailList(farmWorkId, pageNo, pageSize).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
            onError = {
                view.error(context.getString(R.string.please_check_the_network))
            },
            onNext = {
                if (it.code == 0) {
                    view.getFarmRecordDetailListSuc(it.data)
                } else {
                    view.error(it.msg)
                }
            }
        ))
    }
}
