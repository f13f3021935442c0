/*
 * Loads scale units and submits investment records for the view, checking the form fields before
 * any request is sent. Requests run on the IO scheduler, deliver on the main thread and are
 * tracked in one CompositeDisposable that unSubscribe clears. A response code of 0 calls the
 * view's success method, any other code shows the server's msg, and a stream error shows the
 * localized network-check message.
 */
package com.belvizo.agriculture.mvp.production.investment

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class InvestmentPresenter(
    private var view: InvestmentContract.View,
    private var context: Context
) :
    InvestmentContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    init {
        // Registering during construction gives the view its presenter before either request can
        // be made.
        this.view.setPresenter(this)
    }

    override fun getScaleUnitList() {
        compositeDisposable.add(
            ServiceCreator.create()
                .getScaleUnitList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            // it.data is passed straight through as the list the view expects.
                            view.getScaleUnitListSuc(it.data)
                        } else {
                            view.error(it.msg)
                        }
                    }
                )
        )
    }

    /**
     * Checks run in a fixed order (dates, variety, scale, scale unit), and the first failure shows
     * its message and returns. Only one error appears per call, and no request is made. remark,
     * prodUnitId, subFarmWorkTypeId and tenantId are not checked, so an empty remark is still
     * sent.
     */
    override fun investment(
        beginDate: String,
        endDate: String,
        farmWorkVariety: String,
        prodUnitId: Int,
        remark: String,
        scale: String,
        scaleUnitCodeId: Int,
        subFarmWorkTypeId: Int,
        tenantId: Int
    ) {
        // Both dates are required: a filled beginDate with an empty endDate still stops here.
        if (beginDate.isEmpty() || endDate.isEmpty()) {
            view.error(context.getString(R.string.please_select_date))
            return
        }
        if (farmWorkVariety.isEmpty()) {
            view.error(context.getString(R.string.please_select_type))
            return
        }
        // scale is text, so only emptiness is checked here.
        if (scale.isEmpty()) {
            view.error(context.getString(R.string.please_select_scale))
            return
        }
        // -1 means no scale unit chosen
        if (scaleUnitCodeId == -1) {
            view.error(context.getString(R.string.please_select_scale_unit))
            return
        }
        // Every field is sent as a string in one map; integers go through toString, so tenantId 7
        // becomes "7". scaleUnitCodeId is sent under the key scaleUnitId.
        compositeDisposable.add(
            ServiceCreator.create()
                .investment(
                    mapOf(
                        "beginDate" to beginDate,
                        "endDate" to endDate,
                        "farmWorkVariety" to farmWorkVariety,
                        "prodUnitId" to prodUnitId.toString(),
                        "remark" to remark,
                        "scale" to scale,
                        "scaleUnitId" to scaleUnitCodeId.toString(),
                        "subFarmWorkTypeId" to subFarmWorkTypeId.toString(),
                        "tenantId" to tenantId.toString()
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        view.error(context.getString(R.string.please_check_the_network))
                    },
                    onNext = {
                        if (it.code == 0) {
                            // Only the created farm work id from the response reaches the view.
                            view.investmentSuc(it.data.farmWorkId)
                        } else {
                            view.error(it.msg)
                        }
                    }
                )
        )
    }

    override fun unSubscribe() {
        // Cancels any pending scale-unit or submit request while leaving the container usable for
        // new ones.
        compositeDisposable.clear()
    }
}
