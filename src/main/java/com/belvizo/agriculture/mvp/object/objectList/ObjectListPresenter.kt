/*
 * Fetches or deletes a farm work's objects through the network service and reports the results to
 * the bound view. Each request runs on the IO scheduler and delivers on the main thread. Response
 * code 0 goes to the success callback, any other code goes to view.error with the server message,
 * and a stream error becomes a localized network-check message.
 */
package com.belvizo.agriculture.mvp.`object`.objectList

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ObjectListPresenter(private var view: ObjectListContract.View, private var context: Context) :
    ObjectListContract.Presenter {
    /**
     * Collects each request's subscription, so the clear in unSubscribe cancels any that are still
     * pending but leaves the container usable for later calls.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        // Binds this presenter to the view as soon as it is constructed.
        view.setPresenter(this)
    }

    override fun getObjectList(farmWorkId: Int) {
        compositeDisposable.add(
            ServiceCreator.create().getObjectList(farmWorkId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { response ->
                    if (response.code == 0) {
                        view.getObjectListSuc(response.data)
                    } else {
                        view.error(response.msg)
                    }
                }, onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                })
        )
    }

    override fun delObject(farmWorkObjId: Int) {
        compositeDisposable.add(
            ServiceCreator.create().deleteObject(farmWorkObjId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = { response ->
                    if (response.code == 0) {
                        view.delObjectSuc()
                    } else {
                        view.error(response.msg)
                    }
                }, onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                })
        )
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }
}
