/*
 * Fetches one page of task notifications on an IO thread and hands the result to its view on the
 * main thread. A reply with code 0 goes to getTaskNotificationListSuc, and any other code passes
 * its msg to error. A failed call sends the network message string to error instead. Each request
 * is held in one CompositeDisposable until unSubscribe clears it.
 */
package com.belvizo.agriculture.mvp.notification

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class TaskNotificationListPresenter(
        private var view: TaskNotificationFragmentContract.View,
        private var context: Context
) : TaskNotificationFragmentContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Registers itself with the view, so building the presenter is enough to connect both sides.
     */
    init {
        view.setPresenter(this)
    }

    /**
     * clear disposes the pending requests but leaves the container usable for later calls.
     */
    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun getTaskNotificationList(
            userId: Int,
            pageNo: Int,
            pageSize: Int
    ) {
        compositeDisposable.add(
                ServiceCreator
                        .create()
                        .getTaskNotificationList(
                                userId,
                                pageNo,
                                pageSize
                                                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onNext = {
                                    if (it.code == 0) {
                                        view.getTaskNotificationListSuc(it.data)
                                    } else {
                                        view.error(it.msg)
                                    }
                                },
                                onError = {
                                    view.error(context.getString(R.string.please_check_the_network))
                                }
                                    )
                               )


    }

}
