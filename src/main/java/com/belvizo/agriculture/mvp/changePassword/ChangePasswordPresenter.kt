/*
 * Submits a password change through the network service and maps the reply onto view callbacks.
 * The request runs on the io scheduler and is observed on the Android main thread, so the view
 * callbacks run on the UI thread. Each subscription goes into one CompositeDisposable that
 * unSubscribe clears.
 */
package com.belvizo.agriculture.mvp.changePassword

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * 修改密码的逻辑处理
 */
class ChangePasswordPresenter (private var changePasswordView: ChangePasswordContract.View,private var context:Context):ChangePasswordContract.Presenter{
    private var compositeDisposable = CompositeDisposable()
    init {
        // Registers with the view, so constructing the presenter is enough to wire it to the
        // screen.
        this.changePasswordView.setPresenter(this)
    }
    override fun unSubscribe() {
        // clear disposes current subscriptions but leaves the container usable, so a later
        // changePassword can still add new ones.
        compositeDisposable.clear()
    }

    override fun changePassword(password :String,phone: String) {
        // Any stream error, not just lost connectivity, reaches the view as the network message.
        compositeDisposable.add(ServiceCreator.create()
            .changePassword(password,phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { changePasswordView.error(context.getString(R.string.please_check_the_network))},
            onNext = { result ->
                if (result.code == 0) {
                    // Code 0 counts as success. Any other code sends result.msg to error; for
                    // example, code 1 leads the activity to open the result screen with action 5.
                    changePasswordView.changePasswordSuc(result.msg)
                } else {
                    changePasswordView.error(result.msg)
                }
            }))
    }
}
