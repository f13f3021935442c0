/*
 * Loads protect-unit lists, farm record types and farm work for a record type from the network
 * service and hands each result to the view. Every request runs on the IO scheduler and delivers
 * on the Android main thread. Every request is also added to one CompositeDisposable, so a single
 * unSubscribe call cancels all pending requests. A response with code 0 goes to the matching
 * success callback, any other code sends the server's msg to view.error, and a stream error shows
 * the localized network-check message.
 */
package com.belvizo.agriculture.mvp.production.farmRecord.farmRecordList

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class FarmRecordListPresenter(
    private var view: FarmRecordListContract.View,
    private var context: Context
) :
    FarmRecordListContract.Presenter {

    /**
     * Holds every in-flight request subscription; unSubscribe clears them together.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // Registers itself during construction, so the view holds its presenter as soon as the
        // presenter exists.
        this.view.setPresenter(this)
    }

    /**
     * Disposes pending requests so none of their callbacks reach the view afterwards; clear,
     * unlike dispose, keeps the container open, so later requests still work.
     */
    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    /**
     * curr picks the callback: 0 goes to the current-list callback and any other value goes to the
     * history callback.
     */
    override fun getProtectUnitList(
        idTenant: Int,
        areaId: Int,
        curr: Int,
        pageNo: Int,
        pageSize: Int
    ) {
        compositeDisposable.add(
            ServiceCreator.create()
                .getProtectUnitList(idTenant, areaId, curr, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            // curr == 0: current units, otherwise history
                            if (curr == 0) {
                                // Current units arrive one level deeper, so the list is unwrapped
                                // from it.data.data, while the history branch passes it.data
                                // whole.
                                view.getProtectUnitCurrListSuc(it.data.data)
                            } else {
                                view.getProtectUnitHistoryListSuc(it.data)
                            }
                        } else {
                            // A non-zero code shows the server's own message, unlike transport
                            // failures, which use the localized string.
                            view.error(it.msg)
                        }
                    }
                )
        )
    }

    override fun getFarmRecordType(idTenant: Int) {
        compositeDisposable.add(
            ServiceCreator.create()
                .getFarmRecordType(idTenant)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            // The record types are passed to the view exactly as returned in
                            // it.data.
                            view.getFarmRecordTypeSuc(it.data)
                        } else {
                            view.error(it.msg)
                        }
                    }
                )
        )
    }

    override fun getFarmWorkByRecordType(
        areaId: Int,
        farmRecordTypeId: Int,
        idTenant: Int,
        pageNo: Int,
        pageSize: Int
    ) {
        // The service call takes areaId first and idTenant third, matching this method's own
        // parameter order.
        compositeDisposable.add(
            ServiceCreator.create()
                .getFarmWorkByRecordType(areaId, farmRecordTypeId, idTenant, pageNo, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            view.getFarmWorkByRecordTypeSuc(it.data)
                        } else {
                            // As in the other requests, a non-zero code surfaces the server's
                            // message rather than the network string.
                            view.error(it.msg)
                        }
                    }
                )
        )
    }
}
