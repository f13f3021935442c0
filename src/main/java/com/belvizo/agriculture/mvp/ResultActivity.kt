/*
 * Shows the outcome of an earlier step, chosen by the int extra RESULT_ACTION (0 to 7, and a
 * missing extra reads as 0), with RESULT_MSG as the body text. initView sets the title, image and
 * button for the action and records in resultIntent which screen comes next. The back arrow and
 * the result button run the same branch. Action 0 signs in again through login; any other action
 * starts resultIntent and closes this screen. login sends the saved credentials through WebService
 * and, on code 0, stores the returned user data before opening HomeActivity.
 */
package com.belvizo.agriculture.mvp

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.network.ServiceCreator
import com.belvizo.agriculture.data.network.api.WebService
import com.belvizo.agriculture.mvp.about.AboutActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import com.belvizo.agriculture.util.TokenManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ResultActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_result
    }

    /**
     * Only its target class is ever set, inside the when in initView; it carries no extras.
     */
    private var resultIntent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    /**
     * subscribeBy returns a Disposable that is not stored; the annotation silences lint's
     * unused-result check.
     */
    @SuppressLint("CheckResult")
    fun login() {
        val service: WebService = ServiceCreator.create()
        // Credentials are read from the same preferences file that PersonalInformationActivity
        // shows and clears, not passed in through the intent.
        val phoneNumber = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", AppCompatActivity.MODE_PRIVATE).getString("PHONE_NUMBER", "")
        val password = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", AppCompatActivity.MODE_PRIVATE).getString("PASSWORD", "")
        // The request runs on the io scheduler. The result is handled on the main thread, where
        // startActivity and finish must run. A failed request shows the network hint and stays.
        service.login(phoneNumber!!, password!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                Toast.makeText(context, R.string.please_check_the_network, Toast.LENGTH_SHORT).show()
            }, onNext = {
                // Only response code 0 opens HomeActivity, after the token and user are kept as
                // LoginPresenter does. Any other code still closes this screen.
                if(it.code == 0){
                    // The token is set on TokenManager and also written under TOKEN below, so it
                    // is held both on that object and in the preferences file.
                    TokenManager.token = it.data.token
                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES", AppCompatActivity.MODE_PRIVATE).edit()
                        .putString("REAL_NAME", it.data.realName)
                        .putString("EMAIL", it.data.email)
                        .putString("TOKEN", it.data.token)
                        .putInt("USER_ID", it.data.userId)
                        .putInt("TENANT_ID", it.data.tenantId)
                        .apply()
                    // Started before finish runs, so HomeActivity replaces this screen rather than
                    // the screen underneath it showing first.
                    startActivity(Intent(context, HomeActivity::class.java))
                }
                finish()
            })
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                // A missing RESULT_ACTION counts as 0 and signs in. Every other value opens the
                // class chosen in the when below. That class is set later in initView but before
                // any click can arrive, so the handler sees it.
                if(intent.getIntExtra("RESULT_ACTION", 0) == 0){
                    login()
                }else{
                    startActivity(resultIntent)
                    finish()
                }
            }
        }

        findViewById<AppCompatButton>(R.id.button_result).let {
            it.setOnClickListener {
                // Same branch as the back arrow, so both controls always lead to the same place
                // for a given action.
                if(intent.getIntExtra("RESULT_ACTION", 0) == 0){
                    login()
                }else{
                    startActivity(resultIntent)
                    finish()
                }
            }
        }

        findViewById<AppCompatTextView>(R.id.text_result).let {
            // If RESULT_MSG is absent, the view receives null and shows no text.
            it.text = intent.getStringExtra("RESULT_MSG")
        }

        // Each branch sets the title, image and button label, and points resultIntent at the next
        // screen. For action 0 that target is not used, because both click handlers call login
        // instead.
        when (intent.getIntExtra("RESULT_ACTION", 0)) {
            0 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.create_suc)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_suc)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.enter_home)

                resultIntent.setClass(context, LoginActivity::class.java)
            }

            1 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.create_fail)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_fail)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.return_login)

                resultIntent.setClass(context, LoginActivity::class.java)
            }

            2 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.submit_suc)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_wait)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.return_login)

                resultIntent.setClass(context, LoginActivity::class.java)
            }

            3 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.submit_fail)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_fail)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.return_login)

                resultIntent.setClass(context, LoginActivity::class.java)
            }

            4 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.change_suc)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_suc)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.finish)

                // Reads CHANGE_PASSWORD_FROM from this screen's own intent: 0 or missing leads to
                // LoginActivity, any other value (PersonalInformationActivity sends 1) leads to
                // HomeActivity.
                if(intent.getIntExtra("CHANGE_PASSWORD_FROM", 0) == 0){
                    resultIntent.setClass(context, LoginActivity::class.java)
                }else{
                    resultIntent.setClass(context, HomeActivity::class.java)
                }
            }

            5 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.finish)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_fail)

                findViewById<AppCompatButton>(R.id.button_result).text = getString(R.string.return_back)

                // Same choice of next screen as result 4, so a failed change returns to wherever a
                // successful one would.
                if(intent.getIntExtra("CHANGE_PASSWORD_FROM", 0) == 0){
                    resultIntent.setClass(context, LoginActivity::class.java)
                }else{
                    resultIntent.setClass(context, HomeActivity::class.java)
                }
            }

            6 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.submit_suc)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_suc)

                // Results 6 and 7 hide the result button and show the WeChat info text and image,
                // so only the back arrow remains to open AboutActivity.
                findViewById<AppCompatButton>(R.id.button_result).visibility = View.GONE

                findViewById<AppCompatTextView>(R.id.wechat_info).visibility = View.VISIBLE

                findViewById<AppCompatImageView>(R.id.wechat_img).visibility = View.VISIBLE

                resultIntent.setClass(context, AboutActivity::class.java)
            }

            7 -> {
                findViewById<TextView>(R.id.textview_title).text = getString(R.string.submit_fail)

                findViewById<AppCompatImageView>(R.id.image_result).setImageResource(R.drawable.result_fail)

                findViewById<AppCompatButton>(R.id.button_result).visibility = View.GONE

                findViewById<AppCompatTextView>(R.id.wechat_info).visibility = View.VISIBLE

                findViewById<AppCompatImageView>(R.id.wechat_img).visibility = View.VISIBLE

                // As in result 6, the back arrow leads to AboutActivity whether the submission
                // succeeded or failed.
                resultIntent.setClass(context, AboutActivity::class.java)
            }
        }
    }

    override fun initData() {

    }
}
