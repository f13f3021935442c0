/*
 * Fetches an area's node values from the network service on an IO thread and delivers the outcome
 * to the view on the main thread. Each subscription goes into one CompositeDisposable, so
 * unSubscribe can cancel them together.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.liveData

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LiveDataFragmentPresenter(private var liveDataFragmentView: LiveDataFragmentContract.View, private var context: Context) : LiveDataFragmentContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        liveDataFragmentView.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear disposes the current subscriptions but, unlike dispose, leaves the container
        // usable for later requests.
        compositeDisposable.clear()
    }

    override fun getAreaNodeValues(areaId: Int) {
        compositeDisposable.add(ServiceCreator.create().getAreaNodeValues(areaId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            liveDataFragmentView.error(context.getString(R.string.please_check_the_network))
                        },
                        onNext = {
                            if (it.code == 0) {
                                // A code of 0 is the success case. Any other code sends the
                                // server's msg to error, while a transport failure sends the
                                // localized network message instead.
                                liveDataFragmentView.getAreaNodeValuesSuc(it.data)
                            } else {
                                liveDataFragmentView.error(it.msg)
                            }
                        }
                ))
    }
}
