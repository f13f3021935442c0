/*
 * Runs the two production requests on the IO scheduler and delivers their results on the main
 * thread. A reply code of 0 goes to the view's success callback, while any other code or a
 * transport error goes to view.error. All subscriptions live in one CompositeDisposable, which
 * unSubscribe clears. Only the list request is also tracked on its own, so that a newer one
 * replaces it.
 */
package com.belvizo.agriculture.mvp.home.productionFragment

import android.content.Context
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import com.belvizo.agriculture.R

class ProductionFragmentPresenter(
    private var view: ProductionFragmentContract.View,
    private var context: Context
) : ProductionFragmentContract.Presenter {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the latest list subscription; removing it from the composite also disposes it.
     */
    private var listRequest: Disposable? = null

    override fun getProductionUnitList(areaId: Int) {
        // Drops an older pending request, whose reply could otherwise land last.
        listRequest?.let { compositeDisposable.remove(it) }
        compositeDisposable.add(
            ServiceCreator.create().getProductionUnitList(areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        when(it.code) {
                            // it.data goes straight to the view, and the fragment copies it into
                            // its adapter list.
                            0 -> view.getProductionUnitListSuc(it.data)
                            else -> view.error(it.msg)
                        }
                    }
                ).also { listRequest = it }
        )
    }

    override fun setFarmWorkDone(farmWorkId: Int) {
        // This call is not tracked like the list request, so each confirmation sends its own call.
        compositeDisposable.add(
            ServiceCreator.create().setFarmWorkDone(farmWorkId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        when(it.code) {
                            0 -> view.setFarmWorkDoneSuc()
                            else -> view.error(it.msg)
                        }
                    }
                )
        )
    }

    override fun unSubscribe() {
        // clear disposes every pending request so that no callback reaches the view afterward, and
        // the composite stays usable for later calls.
        compositeDisposable.clear()
    }
}
