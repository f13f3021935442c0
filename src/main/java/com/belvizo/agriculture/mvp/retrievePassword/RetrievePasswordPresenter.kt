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

    override fun unSubscribe() {
        compositeDisposable.clear()
    }

    private val compositeDisposable = CompositeDisposable()

    private var verifyCode: String = "init_value"

    init {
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
                                retrieveView.getPhoneVerifyCodeSuc()
                                verifyCode = it.data.valCode.toString()
                            } else {
                                retrieveView.error(it.msg)
                            }
                        })
        )
    }

    /**
     * 校验验证码
     */
    override fun verifyPhomeCode(verifyCode: String): Boolean {
        return this.verifyCode == verifyCode
    }

}
