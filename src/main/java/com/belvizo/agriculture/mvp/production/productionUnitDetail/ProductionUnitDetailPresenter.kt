/*
 * Fetches a production unit's detail and sends node control actions through the network service,
 * running each request on the IO scheduler and delivering results to the view on the main thread.
 * Every subscription goes into one CompositeDisposable, which unSubscribe empties. The presenter
 * registers itself with the view as soon as it is built, and the view receives either a success
 * callback or an error message.
 */
package com.belvizo.agriculture.mvp.production.productionUnitDetail

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ProductionUnitDetailPresenter(private var view:ProductionUnitDetailContract.View,
                                    private var context:Context):ProductionUnitDetailContract.Presenter{
    private var compositeDisposable = CompositeDisposable()
    init {
        // Registering in init means the view holds its presenter as soon as the constructor
        // returns, before any request method runs.
        view.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear() disposes every pending request so no later callback reaches the view, but the
        // container stays usable, so new requests can still be added afterwards.
        compositeDisposable.clear()
    }

    override fun getProductionUnitDetail(productUnitId: Int) {
        // A reply counts as success only when it is non-null and its code is 0; any other code
        // sends the reply's msg to view.error.
        compositeDisposable.add(ServiceCreator.create()
            .getProductionUnitDetail(productUnitId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                },
                onNext = {
                    if (it != null && it.code == 0){
                        view.getProductionUnitDetailSuc(it.data)
                    }else{
                        view.error(it.msg)
                    }
                }
            ))
    }

    override fun doCtrlNodeValue(action: String, idRtNodeValue: String) {
        // Only failures reach the view here: a code-0 reply triggers no callback at all.
        compositeDisposable.add(ServiceCreator.create().doCtrlNodeValue(action, idRtNodeValue)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { view.error(context.getString(R.string.please_check_the_network)) },
                onNext = { if (it.code != 0) view.error(it.msg) }
            ))
    }
}
