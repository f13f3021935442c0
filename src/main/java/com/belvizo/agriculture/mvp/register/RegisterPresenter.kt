/*
 * Drives the registration screen: each call builds a request through ServiceCreator, runs it on
 * the io scheduler and hands the outcome to the view on the main thread. A successful code request
 * remembers the issued code and the phone it went to, so typed codes are later checked locally by
 * verifyPhomeCode rather than over the network. All subscriptions share one CompositeDisposable,
 * which the view empties through unSubscribe.
 */
package com.belvizo.agriculture.mvp.register

import android.content.Context
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class RegisterPresenter(
    private var registerView: RegisterContract.View,
    private var context: Context
) : RegisterContract.Presenter {

    private var compositeDisposable = CompositeDisposable()

    // Both stay null until a code is issued, and a code verifies only for the phone it was sent to
    private var verifyCode: String? = null
    private var verifyPhone: String? = null

    init {
        registerView.setPresenter(this)
    }

    override fun unSubscribe() {
        // clear rather than dispose keeps the container usable, so requests started after the view
        // pauses are still tracked.
        compositeDisposable.clear()
    }

    override fun getPhoneVerifyCode(phone: String) {
        compositeDisposable.add(ServiceCreator.create()
            .getPhoneCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    registerView.error(context.getString(R.string.failed_to_get_verify_code))
                },
                onNext = {
                    if (it != null && it.code == 0) {
                        // A response counts as success only when its code is 0; any other code
                        // shows the server's message instead.
                        registerView.getPhoneVerifyCodeSuc()
                        // Stored as a String so it compares directly with the text typed into the
                        // code field.
                        verifyCode = it.data.valCode.toString()
                        verifyPhone = phone
                    } else {
                        registerView.error(it.msg)
                    }
                }
            ))
    }

    override fun verifyPhomeCode(phone: String, verifyCode: String): Boolean {
        // Returns false until a code has been issued, since the stored nulls never equal the
        // arguments; the right code typed alongside a different phone number also fails.
        return this.verifyPhone == phone && this.verifyCode == verifyCode
    }

    override fun register(
        inviteCode: String,
        name: String,
        password: String,
        phone: String
    ) {
        compositeDisposable.add(ServiceCreator.create()
            .register(inviteCode, name, password, phone).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                registerView.error(context.getString(R.string.failed_to_register))
            },
                onNext = {
                if (it != null && it.code == 0) {
                    registerView.registerSuc(it.msg)
                } else {
                    registerView.error(it.msg)
                }
            }))

    }
}
