/*
 * Sends a code to the network service to add an object and reports success or an error text to the
 * view. Construction registers the presenter with the view; subscriptions are collected and
 * cleared by unSubscribe.
 */
package com.belvizo.agriculture.mvp.`object`.addObject

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class AddObjectPresenter(
    private var view: AddObjectContract.View,
    private var context: Context
) : AddObjectContract.Presenter {


    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    override fun addObject(code: String, farmWorkId: Int, tenantId: Int) {
        // An empty code is rejected before any network call; whitespace-only text still passes.
        if (code.isEmpty()) {
            view.error(context.getString(R.string.can_not_empty))
            return
        }

        val observable = ServiceCreator.create().addObject(code, farmWorkId, tenantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // A reply with code 0 counts as success; other codes show the server's msg, and transport
        // errors show the network message.
        compositeDisposable.add(observable.subscribeBy(onError = {
            view.error(context.getString(R.string.please_check_the_network))
        }, onNext = {
            if (it.code == 0) {
                view.addObjectSuc()
            } else {
                view.error(it.msg)
            }
        }))

    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

}
