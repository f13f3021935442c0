/*
 * Fetches three lists for a traceability screen from a remote service and passes each result to
 * the view. The presenter registers itself with the view when it is built. Each fetch runs its
 * network call on the IO scheduler, delivers the result on the Android main thread, and adds its
 * subscription to one shared CompositeDisposable, so unSubscribe cancels every pending call. A
 * response code of 0 sends the data to the matching success callback, any other code shows the
 * server message, and a stream error shows a network-check message.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TracebilityManagementPresenter(private var view: TracebilityManagementContract.View, private var context: Context):TracebilityManagementContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        // Registration happens in the constructor, so the view holds this presenter before it can
        // ask for any fetch.
        view.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear() disposes pending calls but keeps the container usable, so fetches made after
        // unSubscribe still get tracked.
        compositeDisposable.clear()
    }

    override fun getProductionUnitAreaList(areaId: Int) {
        compositeDisposable.add(ServiceCreator.create()
                .getareaProUnitSelectList(areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                }, onNext = {
                    if (it.code == 0) {
                        // Only code 0 counts as success, and the data is passed on unchanged.
                        view.getProductionUnitAreaListSuc(it.data)
                    } else
                        view.error(it.msg)
                }))
    }

    override fun getSubWorkTypeSelectList(tenantId: Int) {
        compositeDisposable.add(ServiceCreator.create()
                .getSubWorkTypeSelectList(tenantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                }, onNext = {
                    if (it.code == 0) {
                        view.getSubWorkTypeSelectListSuc(it.data)
                    } else
                        view.error(it.msg)
                }))
    }

    /**
     * The three ids go to the service in the same order they are received here.
     */
    override fun getTraceabilityList(areaId: Int,farmWorkTypeId: Int, prodUnitId: Int) {
        compositeDisposable.add(ServiceCreator.create()
                .getTraceabilityList(areaId,farmWorkTypeId,prodUnitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                }, onNext = {
                    if (it.code == 0) {
                        view.getTraceabilityListSuc(it.data)
                    } else
                        view.error(it.msg)
                }))
    }

}
