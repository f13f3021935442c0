/*
 * Carries out the plan-detail requests for the screen: each method calls the network service on an
 * io thread, gets the reply on the main thread and routes it to the view. A reply with code 0 goes
 * to the matching success callback; any other code sends its msg to view.error, and a stream
 * failure shows the check-network message. Every subscription is kept in one CompositeDisposable,
 * which unSubscribe clears so callbacks stop reaching a view that is gone. createPlan validates
 * its form fields first and only sends a request when all of them pass.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planDetail

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ProductionPlanDetailPresenter(
        private var view: ProductionPlanDetailContract.View,
        private var context: Context) : ProductionPlanDetailContract.Presenter {

    /**
     * Holds every request started here so they can be disposed together.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // Registers itself with the view during construction, so the view has its presenter as
        // soon as this object exists.
        view.setPresenter(this)
    }

    override fun getPlanDetail(productPlanId: Int) {
        compositeDisposable.add(ServiceCreator.create()
                .getPlanDetail(productPlanId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { view.error(context.getString(R.string.please_check_the_network)) },
                        onNext = {
                            if (it.code == 0) {
                                view.getPlanDetailSuc(it.data)
                            } else
                                view.error(it.msg)
                        }
                ))
    }

    override fun setPlanFinished(productPlanId: Int, userId: Int) {
        compositeDisposable.add(ServiceCreator.create()
                .setPlanFinished(productPlanId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { view.error(context.getString(R.string.please_check_the_network)) },
                        onNext = {
                            if (it.code == 0) {
                                view.setPlanFinishedSuc()
                            } else
                                view.error(it.msg)
                        }
                ))
    }

    override fun createPlan(beginTime: String, endTime: String, comment: String, farmWork: String,
                            missionUserId: List<Int>, missionUserName: String,
                            productUnitId: String, productUnitName: String,
                            tenantId: String, userId: String) {
        // Checks run in this order and stop at the first failure, so only one message is shown;
        // e.g. missing dates plus a missing task type reports only the date message.
        if (beginTime.isEmpty() || endTime.isEmpty()) {
            view.error(context.getString(R.string.please_select_date))
            return
        }

        if (farmWork.isEmpty()) {
            view.error(context.getString(R.string.please_choose_task_type))
            return
        }

        // A productUnitId of "-1" counts the same as an empty one, meaning no unit was chosen.
        if (productUnitId.isEmpty() || productUnitId == "-1") {
            view.error(context.getString(R.string.please_choose_task_unit))
            return
        }

        if (missionUserName.isEmpty()) {
            view.error(context.getString(R.string.please_choose_task_members))
            return
        }
        // Scalar fields go as one map while missionUserId is passed separately as a list;
        // missionUserId itself is never checked, only missionUserName.
        compositeDisposable.add(ServiceCreator.create()
                .createPlan(
                        mapOf(
                                "beginTime" to beginTime,
                                "endTime" to endTime,
                                "comment" to comment,
                                "farmWork" to farmWork,
                                "missionUserName" to missionUserName,
                                "productUnitId" to productUnitId,
                                "productUnitName" to productUnitName,
                                "tenantId" to tenantId,
                                "userId" to userId
                        ), missionUserId
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { view.error(context.getString(R.string.please_check_the_network)) },
                        onNext = {
                            if (it.code == 0) {
                                view.createPlanSuc()
                            } else
                                view.error(it.msg)
                        }
                ))
    }

    override fun unSubscribe() {
        // clear disposes pending requests but keeps the container usable, so this presenter can
        // still start new requests afterwards.
        compositeDisposable.clear()
    }
}
