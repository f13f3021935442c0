/*
 * Fetches one page of warning-log entries for a user from the network service and passes either
 * the list or an error text to the view. Building the presenter registers it with the view, and
 * every request's subscription goes into one shared CompositeDisposable that unSubscribe clears.
 */
package com.belvizo.agriculture.mvp.notification

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class WarningListFragmentPresenter(
    private var warningListView: WarningListFragmentContract.View,
    private var context: Context
) : WarningListFragmentContract.Presenter {

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        warningListView.setPresenter(this)
    }


    override fun unSubscribe() {
        // clear() disposes pending requests but leaves the container usable, so later
        // getLogWarnList calls still work.
        compositeDisposable.clear()
    }

    override fun getLogWarnList(pageNo: Int, pageSize: Int, username: String) {
        val observable =
            ServiceCreator.create().getLogWarnList(pageNo, pageSize, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // Transport failures show a fixed network message; a reply with code 0 delivers its data,
        // and any other code shows the server's msg.
        compositeDisposable.add(observable.subscribeBy(onError = {
            warningListView.error(context.getString(R.string.please_check_the_network))
        }, onNext = {
            if (it.code == 0) {
                warningListView.getLogWarnListSuc(it.data)
            } else {
                warningListView.error(it.msg)
            }
        }))
    }

}
