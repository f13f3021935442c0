/*
 * Fetches parent and child investment types off the main thread and hands the results back to the
 * view on the main thread. Every subscription goes into one CompositeDisposable, so unSubscribe
 * drops all pending replies at once.
 */
package com.belvizo.agriculture.mvp.production.investmentType

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class InvestmentTypePresenter(private var view: InvestmentTypeContract.View, private var context: Context) : InvestmentTypeContract.Presenter {

    /**
     * unSubscribe uses clear, which disposes the current subscriptions but leaves the container
     * usable, so later requests can still be added.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        // Registers itself here, so the view only needs to construct this presenter.
        view.setPresenter(this)
    }

    override fun getFarmWorkParentTypeList(tenantId: Int) {
        // Transport failures show a fixed network message and drop the throwable; a reply with a
        // code other than 0 goes to error with its msg.
        compositeDisposable.add(ServiceCreator.create().getFarmWorkParentTypeList(tenantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { view.error(context.getString(R.string.please_check_the_network)) },
                onNext ={
                    if(it.code==0){
                        view.getFarmWorkParentTypeListSuc(it.data)
                    }else{
                        view.error(it.msg)
                    }
                }
            )
        )
    }

    override fun getFarmWorkChildTypeList(typeVal: Int) {
        // Handled the same way as the parent request; this runs once per selected tab.
        compositeDisposable.add(ServiceCreator.create().getFarmWorkChildTypeList(typeVal)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { view.error(context.getString(R.string.please_check_the_network)) },
                onNext ={
                    if(it.code==0){
                        view.getFarmWorkChildTypeListSuc(it.data)
                    }else{
                        view.error(it.msg)
                    }
                }
            )
        )
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }
}
