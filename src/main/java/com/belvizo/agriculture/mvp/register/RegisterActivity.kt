/*
 * Runs a registration screen that checks five inputs as the user types and hands the actual work
 * to a presenter. Each TextWatcher sets its own flag, swaps the field's right-hand icon, then
 * recomputes the button states from all the flags. The presenter is created in initData and
 * reports back through getPhoneVerifyCodeSuc, registerSuc and error. The REGISTER_ACTIVITY_FROM
 * extra (default 0) picks both the title and which ResultActivity action codes are sent. After a
 * code is sent, a 60-second RxJava countdown keeps the SMS button locked.
 */
package com.belvizo.agriculture.mvp.register

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.ResultActivity
import com.belvizo.agriculture.mvp.agreement.SoftwareLicenseAgreementActivity
import com.belvizo.agriculture.util.RegrexUtil
import com.belvizo.agriculture.util.ViewUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity(), RegisterContract.View {

    // Null until initData creates it, so every listener below depends on initData having run.
    private var presenter: RegisterContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: RegisterContract.Presenter?) { this.presenter = presenter }

    // All five flags start false and are changed only by their own field's watcher; the next-step
    // button needs all five to be true.
    private var isPhoneNumberCorrect: Boolean = false
    private var isVerifyCodeCorrect: Boolean = false
    private var isUsernameCorrect: Boolean = false
    private var isPasswordCorrect: Boolean = false
    private var isInviteCodeCorrect: Boolean = false
    // The resend countdown; the get-code button stays disabled while it runs
    private var countDown: Disposable? = null

    override fun getContentViewId() = R.layout.activity_register

    override fun initView() {

        // 初始化导航栏
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }

        // A missing extra or 0 shows the create-company title, and any other value shows the apply
        // title; registerSuc and error branch the same way.
        textview_title.text =
            if(intent.getIntExtra("REGISTER_ACTIVITY_FROM", 0) == 0)
                getString(R.string.create_company)
            else
                getString(R.string.apply_for_company)

        // 初始化按钮状态，都为disable状态
        updateNextButtonStatus()
        // countDown is still null here, so only isPhoneNumberCorrect decides this first state,
        // which is disabled.
        updateGetPhoneVerifyCodeButtonStatus()

        edittext_phone_number.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                isPhoneNumberCorrect =
                    if(RegrexUtil.checkPhoneNum(s.toString())) {
                        ViewUtil.updateDrawableRight(edittext_phone_number, R.drawable.verify_correct, context)
                        true
                    } else {
                        ViewUtil.updateDrawableRight(edittext_phone_number, R.drawable.verify_warning, context)
                        false
                    }
                // A code verified for the old number does not hold for the new one
                if (isVerifyCodeCorrect) edittext_sms_verify_code.setText("")
                // The setText above runs the code field's watcher synchronously, so
                // isVerifyCodeCorrect is recomputed against the new number before these updates
                // read it.
                updateNextButtonStatus()
                updateGetPhoneVerifyCodeButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }
        })

        edittext_sms_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check is delegated to the presenter, which returns a Boolean at once for the
                // current phone text and the typed code.
                isVerifyCodeCorrect =
                    if (presenter!!.verifyPhomeCode(edittext_phone_number.text.toString(), s.toString())) {
                        ViewUtil.updateDrawableRight(edittext_sms_verify_code, R.drawable.verify_correct, context)
                        true
                    }
                    else {
                        ViewUtil.updateDrawableRight(edittext_sms_verify_code, R.drawable.verify_warning, context)
                        false
                    }
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

        })

        edittext_username.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                isUsernameCorrect =
                    if(RegrexUtil.checkUsername(s.toString())) {
                        ViewUtil.updateDrawableRight(edittext_username, R.drawable.verify_correct, context)
                        true
                    } else {
                        ViewUtil.updateDrawableRight(edittext_username, R.drawable.verify_warning, context)
                        false
                    }
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

        })

        edittext_password.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Length from 6 to 16 inclusive passes: 5 characters shows the warning icon, while
                // 6 or 16 shows the correct icon.
                isPasswordCorrect =
                    if(s!!.length < 6 ||
                        s.length > 16) {
                        ViewUtil.updateDrawableRight(edittext_password, R.drawable.verify_warning, context)
                        false
                    } else {
                        ViewUtil.updateDrawableRight(edittext_password, R.drawable.verify_correct, context)
                        true
                    }
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

        })

        edittext_invite_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty invite code counts as correct; no format is checked here.
                isInviteCodeCorrect =
                    if(s.isNullOrEmpty()) {
                        ViewUtil.updateDrawableRight(edittext_invite_code, R.drawable.verify_warning, context)
                        false
                    }
                    else {
                        ViewUtil.updateDrawableRight(edittext_invite_code, R.drawable.verify_correct, context)
                        true
                    }
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Do nothing
            }

        })

        button_get_sms_verify_code.setOnClickListener {
            // This only sends the request; the button is locked in getPhoneVerifyCodeSuc, once the
            // presenter reports that the code was sent.
            presenter?.getPhoneVerifyCode(edittext_phone_number.text.toString())
        }

        software_license_agreement.setOnClickListener {

            val intent = Intent(context, SoftwareLicenseAgreementActivity::class.java)
            startActivity(intent)

        }

        button_next_step.setOnClickListener {

            // The agreement checkbox is not part of the enable logic; it is checked only when the
            // button is tapped.
            if(!software_license_agreement_checkbox.isChecked) {
                Toast.makeText(context.applicationContext, R.string.software_license_agreement_no_check_tip,
                    Toast.LENGTH_SHORT).show()
            } else {
                presenter?.register(
                    edittext_invite_code.text.toString(),
                    edittext_username.text.toString(),
                    edittext_password.text.toString(),
                    edittext_phone_number.text.toString()
                )
            }
        }

    }

    override fun initData() {
        presenter = RegisterPresenter(this, this.context)

    }

    private fun updateNextButtonStatus() {

        // All five flags must be true; any false flag disables the button and greys it out.
        if(isPhoneNumberCorrect && isVerifyCodeCorrect && isUsernameCorrect && isPasswordCorrect && isInviteCodeCorrect) {
            button_next_step.setBackgroundColor(ContextCompat.getColor(context, R.color.FF9E00))
            button_next_step.isEnabled = true
        } else {
            button_next_step.setBackgroundColor(ContextCompat.getColor(context, R.color.button_disable_color))
            button_next_step.isEnabled = false
        }
    }

    private fun updateGetPhoneVerifyCodeButtonStatus() {
        // countDown?.isDisposed != false is true when no countdown has been created or the last
        // one is disposed, so a running countdown keeps the button disabled even for a valid
        // number.
        button_get_sms_verify_code.isEnabled = if(isPhoneNumberCorrect && countDown?.isDisposed != false) {
            button_get_sms_verify_code.setBackgroundColor(ContextCompat.getColor(context, R.color.FF9E00))
            true
        } else {
            button_get_sms_verify_code.setBackgroundColor(ContextCompat.getColor(context, R.color.button_disable_color))
            false
        }
    }

    override fun getPhoneVerifyCodeSuc() {
        button_get_sms_verify_code.setBackgroundColor(ContextCompat.getColor(context, R.color.button_disable_color))
        button_get_sms_verify_code.isEnabled = false
        // intervalRange(0, 61, 0, 1 s) emits 0 through 60, the first at once and then one per
        // second, so the label runs from "60" down to "0" followed by the suffix; completion then
        // restores the original text and re-enables the button. observeOn moves emissions to the
        // main thread because the interval ticks on a background scheduler.
        countDown = Flowable.intervalRange(
            0, 61,
            0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { button_get_sms_verify_code.text =
                (60 - it).toString() + getString(R.string.get_sms_verify_code_after_seconds) }
            .doOnComplete {
                button_get_sms_verify_code.setBackgroundColor(ContextCompat.getColor(context, R.color.FF9E00))
                button_get_sms_verify_code.text = getString(R.string.get_sms_verify_code)
                button_get_sms_verify_code.isEnabled = true
            }
            .subscribe()
    }

    // Stores the login flag, phone and password in the private USER_INFO_SHARED_PREFERENCES file,
    // then opens ResultActivity. The create flow uses action 0 with a fixed message; the apply
    // flow uses action 2 with the presenter's msg.
    override fun registerSuc(msg: String) {
        getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putBoolean("IS_LOGIN", true)
            .putString("PHONE_NUMBER", edittext_phone_number.text.toString())
            .putString("PASSWORD", edittext_password.text.toString())
            .apply()

        if(intent.getIntExtra("REGISTER_ACTIVITY_FROM", 0) == 0) {
            startActivity(Intent(context, ResultActivity::class.java).putExtra("RESULT_ACTION", 0).putExtra("RESULT_MSG", "您的公司创建成功，现在开始使用吧"))
        } else {
            startActivity(Intent(context, ResultActivity::class.java).putExtra("RESULT_ACTION", 2).putExtra("RESULT_MSG", msg))
        }

    }

    // A message equal to the failed_to_register string only shows a toast and leaves the user on
    // this screen. Any other message opens ResultActivity with action 1 in the create flow or
    // action 3 in the apply flow.
    override fun error(obj: Any) {
        if(obj.toString() == getString(R.string.failed_to_register)) {
            Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
        } else {
            if(intent.getIntExtra("REGISTER_ACTIVITY_FROM", 0) == 0) {
                startActivity(Intent(context, ResultActivity::class.java).putExtra("RESULT_ACTION", 1).putExtra("RESULT_MSG", obj.toString()))
            } else {
                startActivity(Intent(context, ResultActivity::class.java).putExtra("RESULT_ACTION", 3).putExtra("RESULT_MSG", obj.toString()))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the presenter's work is stopped here; the countdown keeps running while the screen
        // is paused.
        presenter?.unSubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer touch this screen's button after
        // destruction.
        countDown?.dispose()
    }
}
