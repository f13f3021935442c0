/*
 * Sends one feedback request per call through the service from ServiceCreator. The request runs on
 * the io scheduler and its reply is delivered on the main thread. Each request is added to a
 * CompositeDisposable, which unSubscribe empties when the view pauses, so replies not yet
 * delivered are dropped.
 */
package com.belvizo.agriculture.mvp.feedback

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class FeedbackPresenter(private var feedbackView: FeedbackContract.View,
                        private var context: Context) :
    FeedbackContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    init {
        feedbackView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun feedback(content: String, realName: String, userId: Int, username: String) {
        compositeDisposable.add(
            ServiceCreator.create().feedback(content, realName, userId, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = { bean ->
                        if (bean.code == 0) {
                            feedbackView.feedbackSuc(bean.msg)
                        } else {
                            feedbackView.error(bean.msg)
                        }
                    },
                    onError = { feedbackView.error(context.getString(R.string.please_check_the_network)) }
                )
        )
    }

}
