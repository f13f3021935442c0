/*
 * Shows a splash screen for three seconds, then picks the next screen from saved login state. If
 * the saved preferences mark the user as logged in, it logs in again with the stored phone number
 * and password. On success it stores the token and profile and opens HomeActivity. A failed login,
 * a rejected one, or no saved login opens LoginActivity. Every path finishes the splash, so Back
 * never returns to it. One disposable field holds first the timer and then the login call, and
 * onDestroy disposes whichever is current.
 */
package com.belvizo.agriculture.mvp

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.network.ServiceCreator
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import com.belvizo.agriculture.util.TokenManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_splash

    // The timer, then the login it starts; disposed when the screen goes, so nothing opens after it
    private var disposable: Disposable? = null

    @SuppressLint("CheckResult")
    override fun initData() {
        // The timer emits once and completes, so overwriting its handle with the login call inside
        // the callback loses nothing. observeOn moves the preference reads and startActivity onto
        // the main thread.
        disposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            //延迟3s后检查当前SharedPreferences中是否有用户数据，有的话就直接登录一次
            if (getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getBoolean("IS_LOGIN", false)) {
                //之前已经登录过了
                disposable = ServiceCreator.create().login(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PHONE_NUMBER", ""), getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PASSWORD", "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onNext = {
                        if (it != null && it.code == 0) {
                            // The token goes to TokenManager and is also saved under TOKEN.
                            // PHONE_NUMBER is replaced by the returned username, and PASSWORD is
                            // written back with the value already stored.
                            TokenManager.token = it.data.token
                            //用户信息本地化
                            context.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("IS_LOGIN", true)
                                .putString("PHONE_NUMBER", it.data.username)
                                .putString(
                                    "PASSWORD",
                                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PASSWORD", "")
                                )
                                .putString("REAL_NAME", it.data.realName)
                                .putString("EMAIL", it.data.email)
                                .putString("TOKEN", it.data.token)
                                .putInt("USER_ID", it.data.userId)
                                .putInt("TENANT_ID", it.data.tenantId)
                                .apply()
                            startActivity(Intent(context, HomeActivity::class.java))
                            // Finishing removes the splash from the back stack, so Back from
                            // HomeActivity leaves the app.
                            finish()
                        } else {
                            //登录未成功
                            startActivity(Intent(context, LoginActivity::class.java))
                            // Reached when the response is null or its code is not 0; for example,
                            // code 1 sends the user to LoginActivity.
                            finish()
                        }
                    },
                    onError = {
                        //登录失败
                        startActivity(Intent(context, LoginActivity::class.java))
                        finish()
                    }
                )
            } else {
                //尚未登录过
                startActivity(Intent(context, LoginActivity::class.java))
                // Also taken on a first run, when IS_LOGIN is missing and defaults to false.
                finish()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Whether destruction comes during the three seconds or during the login call, the pending
        // step is cancelled and no screen opens.
        disposable?.dispose()
    }

    override fun initView() {
        // The shared title bar in the layout is hidden on the splash screen.
        findViewById<ConstraintLayout>(R.id.title_layout).setVisibility(View.GONE)
    }

}
