/*
 * Handles password recovery by asking the server for a phone verification code and then checking
 * the user's entry locally. getPhoneVerifyCode runs the request on an IO thread and handles the
 * reply on the main thread. Only a successful reply stores the issued code and its phone number.
 * verifyPhomeCode compares against those stored values, so it returns false until a code has
 * arrived. unSubscribe cancels any requests still pending.
 */
package com.belvizo.agriculture.mvp.retrievePassword

import android.content.Context

import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.network.ServiceCreator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * @Description 找回密码
 */
class RetrievePasswordPresenter(private var retrieveView: RetrievePasswordContract.View, private var context: Context) : RetrievePasswordContract.Presenter {

    /**
     * clear() disposes pending requests but keeps the container usable, so getPhoneVerifyCode
     * still works after this call.
     */
    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    /**
     * Collects every request subscription so that unSubscribe can cancel them all together.
     */
    private val compositeDisposable = CompositeDisposable()

    // Both stay null until a code is issued, and a code verifies only for the phone it was sent to
    private var verifyCode: String? = null
    private var verifyPhone: String? = null

    init {
        // Registers with the view as soon as the presenter is built, so the view can call back
        // into it right away.
        retrieveView.setPresenter(this)
    }

    override fun getPhoneVerifyCode(phone: String) {
        compositeDisposable.add(
                ServiceCreator.create().getPhoneCode(phone)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            retrieveView.error(context.getString(R.string.failed_to_get_verify_code))
                        }, onNext = {
                            if (it.code == 0) {
                                // Only a reply code of 0 counts as success. Any other code shows
                                // the server's msg and leaves the stored values unchanged, so a
                                // code issued earlier still verifies.
                                retrieveView.getPhoneVerifyCodeSuc()
                                // Converted to a String so that it can be compared with the String
                                // the user typed.
                                verifyCode = it.data.valCode.toString()
                                verifyPhone = phone
                            } else {
                                retrieveView.error(it.msg)
                            }
                        })
        )
    }

    /**
     * 校验验证码
     */
    override fun verifyPhomeCode(phone: String, verifyCode: String): Boolean {
        // Both values must match. A code sent to phone A fails if the user switches to phone B.
        // Before any code has been issued, both fields are null and never equal the non-null
        // arguments.
        return this.verifyPhone == phone && this.verifyCode == verifyCode
    }

}
