/*
 * Sends the phone number and password to the login service on an IO thread and reports the result
 * to the view on the main thread. A response with code 0 stores the token in TokenManager, tells
 * the view it succeeded, and saves the user's details plus the IS_LOGIN flag in the shared
 * preferences that LoginActivity reads to prefill its form. Each request is held in one
 * CompositeDisposable, which unSubscribe clears.
 */
package com.belvizo.agriculture.mvp.login

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import com.belvizo.agriculture.util.TokenManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class LoginPresenter(private var loginView: LoginContract.View, private var context: Context): LoginContract.Presenter {
    /**
     * clear() is used rather than dispose(), so new login requests can still be added after
     * unSubscribe.
     */
    private val compositeDisposable = CompositeDisposable()

    init {
        // The view learns of this presenter as soon as it is built.
        loginView.setPresenter(this)
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    override fun login(phone: String, password: String) {
        compositeDisposable.add(
            ServiceCreator.create().login(phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    loginView.error(context.getString(R.string.please_check_the_network))
                }, onNext = {
                    if (it != null && it.code == 0) {
                        TokenManager.token = it.data.token
                        loginView.loginSuc()
                        // This runs after loginSuc, and apply() writes the values asynchronously.
                        context.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                                .putBoolean("IS_LOGIN", true)
                                .putString("PHONE_NUMBER", it.data.username)
                                .putString("PASSWORD", password)
                                .putString("REAL_NAME", it.data.realName)
                                .putString("EMAIL", it.data.email)
                                .putString("TOKEN", it.data.token)
                                .putInt("USER_ID", it.data.userId)
                                .putInt("TENANT_ID", it.data.tenantId)
                                .apply()
                    } else {
                        loginView.error(it.msg)
                    }
                }))
    }
}
