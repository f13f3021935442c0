/*
 * Runs the phone-verification step before a password change: the phone field and the code field
 * each revalidate on every edit and set a flag, and those two flags decide whether the next-step
 * and get-code buttons are enabled. Requesting a code goes through the presenter, whose success
 * callback starts a 60-second countdown that keeps the get-code button disabled. The next step
 * passes the typed phone and the incoming CHANGE_PASSWORD_FROM value on to ChangePasswordActivity.
 * Presenter subscriptions are cleared on pause, while the countdown lasts until the activity is
 * destroyed.
 */
package com.belvizo.agriculture.mvp.retrievePassword

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.changePassword.ChangePasswordActivity
import com.belvizo.agriculture.util.RegrexUtil
import com.belvizo.agriculture.util.ViewUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class RetrievePasswordActivity : BaseActivity(), RetrievePasswordContract.View {

    /**
     * Set only by the phone field's watcher from RegrexUtil.checkPhoneNum; read by both
     * button-state updaters.
     */
    private var isPhoneNumberCorrect: Boolean = false

    /**
     * Set only by the code field's watcher; true when the presenter accepts the typed code for the
     * phone that is typed at that moment.
     */
    private var isVerifyCodeCorrect: Boolean = false

    // The resend countdown; the get-code button stays disabled while it runs
    private var countDown: Disposable? = null

    private var presenter: RetrievePasswordContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: RetrievePasswordContract.Presenter?) { this.presenter = presenter }


    override fun getContentViewId(): Int = R.layout.activity_retrieve_password

    override fun initView() {
        with(findViewById<AppCompatImageButton>(R.id.arrow_back)) {
            visibility = View.VISIBLE
            setOnClickListener { finish() }
        }

        // A missing extra reads as 0 and gives the retrieve-password title; any other value shows
        // the verify-phone title.
        if (intent.getIntExtra("CHANGE_PASSWORD_FROM", 0) == 0) {
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.retrieve_password)
        } else {
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.verify_phone)
        }
        // Both flags start false, so both buttons begin disabled and in the disabled color.
        updateNextButtonStatus()

        updateGetPhoneVerifyCodeButtonStatus()

        findViewById<AppCompatEditText>(R.id.edittext_phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit redraws the right-hand icon as correct or warning and stores the
                // result for the button updaters.
                isPhoneNumberCorrect = if (RegrexUtil.checkPhoneNum(s.toString())) {
                    ViewUtil.updateDrawableRight(
                        findViewById<AppCompatEditText>(R.id.edittext_phone_number),
                        R.drawable.verify_correct,
                        context
                    )
                    true
                } else {
                    ViewUtil.updateDrawableRight(
                        findViewById<AppCompatEditText>(R.id.edittext_phone_number),
                        R.drawable.verify_warning,
                        context
                    )
                    false
                }
                // A code verified for the old number does not hold for the new one
                if (isVerifyCodeCorrect) findViewById<AppCompatEditText>(R.id.edittext_sms_verify_code).setText("")
                // The setText above fires the code field's watcher synchronously, so
                // isVerifyCodeCorrect is already recomputed by the time these updates run.
                updateNextButtonStatus()
                updateGetPhoneVerifyCodeButtonStatus()
            }
        })

        findViewById<AppCompatEditText>(R.id.edittext_sms_verify_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The code is checked against whatever phone is typed now, so the result depends
                // on both fields; the non-null assertion means presenter must be set before any
                // text reaches this field.
                isVerifyCodeCorrect = if (presenter!!.verifyPhomeCode(findViewById<AppCompatEditText>(R.id.edittext_phone_number).text.toString(), s.toString())) {
                    ViewUtil.updateDrawableRight(
                        findViewById<AppCompatEditText>(R.id.edittext_sms_verify_code),
                        R.drawable.verify_correct,
                        context
                    )
                    true
                } else {
                    ViewUtil.updateDrawableRight(
                        findViewById<AppCompatEditText>(R.id.edittext_sms_verify_code),
                        R.drawable.verify_warning,
                        context
                    )
                    false
                }
                updateNextButtonStatus()
            }
        })

        // The button is enabled only when both flags were true at its last update, so this
        // listener runs with a valid phone and an accepted code.
        findViewById<AppCompatButton>(R.id.button_next_step).setOnClickListener {
            val changePasswordIntent = Intent(context, ChangePasswordActivity::class.java)
            changePasswordIntent.putExtra(
                "CHANGE_PASSWORD_FROM",
                intent.getIntExtra("CHANGE_PASSWORD_FROM", 0)
            )
            changePasswordIntent.putExtra(
                "PHONE_NUMBER",
                findViewById<AppCompatEditText>(R.id.edittext_phone_number).text.toString()
            )
            startActivity(changePasswordIntent)
        }

        findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).setOnClickListener {
            presenter?.getPhoneVerifyCode(
                findViewById<AppCompatEditText>(R.id.edittext_phone_number).text.toString()
            )
        }
    }

    override fun initData() {
        presenter = RetrievePasswordPresenter(this, this)
    }

    private fun updateNextButtonStatus() {
        if (isPhoneNumberCorrect && isVerifyCodeCorrect) {
            findViewById<AppCompatButton>(R.id.button_next_step).setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.FF9E00
                )
            )
            findViewById<AppCompatButton>(R.id.button_next_step).isEnabled = true
            return
        }
        findViewById<AppCompatButton>(R.id.button_next_step).setBackgroundColor(
            ContextCompat.getColor(context, R.color.button_disable_color)
        )
        findViewById<AppCompatButton>(R.id.button_next_step).isEnabled = false
    }

    private fun updateGetPhoneVerifyCodeButtonStatus() {
        // countDown?.isDisposed != false holds when no countdown has started (null) or the last
        // one has finished or been disposed, so the button is enabled only for a valid phone
        // outside a running countdown.
        findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).isEnabled = if (isPhoneNumberCorrect && countDown?.isDisposed != false) {
            findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.FF9E00
                )
            )
            true
        } else {
            findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.button_disable_color
                )
            )
            false
        }
    }

    /**
     * Disables the button at once, because the countdown's ticks only change its label.
     */
    override fun getPhoneVerifyCodeSuc() {
        findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.button_disable_color
            )
        )
        findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).isEnabled = false

        // 60-second countdown before another code can be requested
        countDown = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // intervalRange emits 0 through 60 one second apart, starting immediately, so the
                // label first reads 60 and reaches 0 on the last tick; the value 15, for example,
                // shows 45.
                findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).text =
                    "${60 - it}${getString(R.string.get_sms_verify_code_after_seconds)}"
            }.doOnComplete {
                // After the last value the stream completes, restoring the highlight color, the
                // original label and the enabled state; from then on isDisposed reports true,
                // which lets updateGetPhoneVerifyCodeButtonStatus enable the button again.
                findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.FF9E00
                    )
                )
                findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).text =
                    getString(R.string.get_sms_verify_code)
                findViewById<AppCompatButton>(R.id.button_get_sms_verify_code).isEnabled = true
            }.subscribe()
    }

    override fun error(obj: Any) {
        // Any object is shown through its toString in a short toast.
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()
        // Clearing the presenter's subscriptions drops any request still in flight, so its success
        // or error callback never reaches this activity; the countdown is not affected.
        presenter?.unSubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown keeps running through pauses and is stopped only here.
        countDown?.dispose()
    }
}
