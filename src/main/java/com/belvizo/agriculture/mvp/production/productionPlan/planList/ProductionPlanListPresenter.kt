/*
 * Fetches a production-plan list from the network service and reports it to the view. The request
 * runs on the IO scheduler and is observed on the Android main thread, so the view's callbacks run
 * on the main thread. The constructor registers this presenter with the view through setPresenter.
 * Each subscription is kept in a CompositeDisposable that unSubscribe clears.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planList

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ProductionPlanListPresenter(
    private var view: ProductionPlanListContract.View,
    private var context: Context
) : ProductionPlanListContract.Presenter {

    private var compositeDisposable = CompositeDisposable();

    init {
        view.setPresenter(this)
    }

    override fun getPlanList(userId: Int, planStatus: Int, areaId: Int) {
        compositeDisposable.add(
            ServiceCreator.create().getProductionPlanList(userId, planStatus, areaId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    view.error(context.getString(R.string.please_check_the_network))
                }, onNext = {
                    when (it.code) {
                        // A response code of 0 passes the data to the view; any other code passes
                        // the server's msg to error instead.
                        0 -> {
                            view.getPlanListSuc(it.data)
                        }
                        else -> {
                            view.error(it.msg)
                        }
                    }
                })
        )
    }


    override fun unSubscribe() {
        // clear disposes pending requests but leaves the container usable, so later getPlanList
        // calls can still add to it.
        compositeDisposable.clear()
    }
}
