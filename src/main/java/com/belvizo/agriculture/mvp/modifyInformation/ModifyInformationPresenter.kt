/*
 * Sends one profile change, either the real name or the email, to the server. When the response
 * code is 0, it writes the new value into the USER_INFO_SHARED_PREFERENCES cache that the edit
 * screen reads to prefill its field. Requests run on an IO thread with results observed on the
 * main thread, and each is tracked in a CompositeDisposable that unSubscribe clears. Network
 * failures and non-zero codes both go to the view's error callback, the first with a localized
 * network message and the second with the server's own message.
 */
package com.belvizo.agriculture.mvp.modifyInformation

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.SimpleDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ModifyInformationPresenter constructor(
    private var modifyView: ModifyInformationContract.View,
    private var context: Context
): ModifyInformationContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    init {
        modifyView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun modifyInformation(modifyItem: String, userId: Int, modifyType: Int) {

        // Empty input is rejected before any request is made. Whitespace-only text is not empty,
        // so it is sent as it is.
        if (modifyItem.isEmpty()) {
            modifyView.error(context.getString(R.string.please_enter))
            return
        }

        // 0 selects modifyName, and any other value, such as 1, goes to modifyEmail.
        if (modifyType == 0) {
            val disposable = ServiceCreator.create()
                .modifyName(modifyItem, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        modifyView.error(context.getString(R.string.please_check_the_network))
                    }, // 无网络
                    onNext = {
                        if (it.code == 0) {
                            // modifyInformationSuc finishes the activity, but the preference write
                            // below still runs in this same callback through the presenter's
                            // context.
                            modifyView.modifyInformationSuc(it.msg)
                            val sharedPreference =
                                context.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                            // apply updates the in-memory value at once and writes it to disk
                            // later, so the next read of REAL_NAME sees the new name.
                            sharedPreference.edit().putString("REAL_NAME",modifyItem).apply()

                        } else {
                            modifyView.error(it.msg)
                        }
                    }
                )

            compositeDisposable.add(disposable)
        } else {
            val disposable = ServiceCreator.create()
                .modifyEmail(modifyItem, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        modifyView.error(context.getString(R.string.please_check_the_network))
                    }, // 无网络
                    onNext = {
                        if (it.code == 0) {
                            modifyView.modifyInformationSuc(it.msg)
                            val sharedPreference =
                                context.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                            // Same as the name branch: the cached EMAIL is changed only after the
                            // server returns code 0.
                            sharedPreference.edit().putString("EMAIL",modifyItem).apply()
                        } else {
                            modifyView.error(it.msg)
                        }
                    }
                )

            compositeDisposable.add(disposable)
        }
    }
}
