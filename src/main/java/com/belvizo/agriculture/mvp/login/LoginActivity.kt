/*
 * Shows the login screen, keeps the login button enabled only while both the account and password
 * fields hold text, and passes the typed values to a LoginContract.Presenter. initData creates a
 * LoginPresenter and asks for storage write permission. When shared preferences mark an earlier
 * login, it also fills both fields with the saved phone number and password. The two text watchers
 * and that prefill set the isAccountCorrect and isPasswordCorrect flags that
 * updateLoginButtonStatus reads. On success the presenter calls loginSuc, which opens HomeActivity
 * and closes this screen, while failures arrive through error as a toast.
 */
package com.belvizo.agriculture.mvp.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.home.HomeActivity
import com.belvizo.agriculture.mvp.register.RegisterActivity
import com.belvizo.agriculture.mvp.retrievePassword.RetrievePasswordActivity
import com.belvizo.agriculture.util.ViewUtil
import com.belvizo.agriculture.util.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

/**
 * Login modules view
 */
class LoginActivity : BaseActivity(), LoginContract.View {
    /**
     * True only while the account field is non-empty, or after the saved-login prefill; the
     * content itself is never checked.
     */
    private var isAccountCorrect = false
    private var isPasswordCorrect = false
    /**
     * Stays null until initData runs, and the login click uses a safe call, so a tap before that
     * does nothing.
     */
    private var presenter: LoginContract.Presenter? = null
    /**
     * Kept so onDestroy can dispose the permission request.
     */
    private var rxPermissionSubscribe: Disposable? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun getPresenter(): LoginContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: LoginContract.Presenter?) {
        this.presenter = presenter
    }

    override fun initView() {
        findViewById<ConstraintLayout>(R.id.title_layout).visibility = View.GONE

        // Runs once with both flags false, so the button starts disabled and grey.
        updateLoginButtonStatus()

        findViewById<AppCompatEditText>(R.id.account_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only emptiness is tested, so a single space already counts as a filled account.
                if (s.isNullOrEmpty()) {
                    ViewUtil.updateDrawableLeft(findViewById(R.id.account_edit_text), R.drawable.account_gray, context)
                    isAccountCorrect = false
                } else {
                    ViewUtil.updateDrawableLeft(findViewById(R.id.account_edit_text), R.drawable.account_black, context)
                    isAccountCorrect = true
                }

                updateLoginButtonStatus()
            }
        })

        findViewById<AppCompatEditText>(R.id.password_edit_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    // The forgotten-password link is visible only while the password field is
                    // empty.
                    findViewById<AppCompatTextView>(R.id.button_forget_password).visibility = View.VISIBLE
                    ViewUtil.updateDrawableLeft(findViewById(R.id.password_edit_text), R.drawable.password_gray, context)
                    isPasswordCorrect = false
                } else {
                    findViewById<AppCompatTextView>(R.id.button_forget_password).visibility = View.GONE
                    ViewUtil.updateDrawableLeft(findViewById(R.id.password_edit_text), R.drawable.password_black, context)
                    isPasswordCorrect = true
                }

                updateLoginButtonStatus()
            }
        })

        findViewById<AppCompatButton>(R.id.button_create_company).setOnClickListener {
            val intent = Intent(context, RegisterActivity::class.java)
            // The value 0 here and 1 on the next button tell RegisterActivity which button opened
            // it.
            intent.putExtra("REGISTER_ACTIVITY_FROM", 0)
            startActivity(intent)
        }

        findViewById<AppCompatButton>(R.id.button_apply_for_company).setOnClickListener {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("REGISTER_ACTIVITY_FROM", 1)
            startActivity(intent)
        }

        findViewById<AppCompatTextView>(R.id.button_forget_password).setOnClickListener {
            val intent = Intent(context, RetrievePasswordActivity::class.java)
            intent.putExtra("CHANGE_PASSWORD_FROM", 0)
            startActivity(intent)
        }

        findViewById<AppCompatButton>(R.id.button_login).setOnClickListener {
            // Reads both fields at the moment of the click. The button can only be tapped when
            // both flags are true.
            getPresenter()?.login(findViewById<AppCompatEditText>(R.id.account_edit_text).text.toString(), findViewById<AppCompatEditText>(R.id.password_edit_text).text.toString())
        }
    }

    override fun initData() {
        // LoginPresenter's constructor also calls setPresenter with itself, so the field receives
        // the same instance twice.
        setPresenter(LoginPresenter(this, this))
        // The result is only printed, so denying the permission does not stop login.
        rxPermissionSubscribe = RxPermissions(this@LoginActivity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    println("授权成功")
                } else {
                    // The permission is denied
                    println("授权失败")
                }
            }

        getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).apply {
            // LoginPresenter writes IS_LOGIN as true after a successful login; on first run the
            // default false skips the prefill.
            if (getBoolean("IS_LOGIN", false)) {
                // updateLoginButtonStatus is not called here. The button refreshes only if the
                // initView watchers are already attached when setText changes the fields.
                ViewUtil.updateDrawableLeft(findViewById(R.id.account_edit_text), R.drawable.account_black, context)
                findViewById<AppCompatTextView>(R.id.button_forget_password).visibility = View.GONE
                ViewUtil.updateDrawableLeft(findViewById(R.id.password_edit_text), R.drawable.password_black, context)
                isAccountCorrect = true
                isPasswordCorrect = true
                // A missing key yields the default empty string, which leaves the field blank.
                findViewById<AppCompatEditText>(R.id.account_edit_text).setText(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PHONE_NUMBER", ""))
                findViewById<AppCompatEditText>(R.id.password_edit_text).setText(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PASSWORD", ""))
            }
        }
    }

    override fun loginSuc() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes the login screen, so Back from HomeActivity does not return here.
        finish()
    }

    /**
     * Response values exception handling
     */
    override fun error(obj: Any) {
        // obj is either the server's msg or the network-check string from LoginPresenter.
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Updating login button status
     */
    private fun updateLoginButtonStatus() {
        // Both flags must be true. For example, a filled account with an empty password leaves the
        // button disabled and grey.
        if (isAccountCorrect && isPasswordCorrect) {
            findViewById<AppCompatButton>(R.id.button_login).setBackgroundColor(ContextCompat.getColor(context, R.color.FF9E00))
            findViewById<AppCompatButton>(R.id.button_login).isEnabled = true
        } else {
            findViewById<AppCompatButton>(R.id.button_login).setBackgroundColor(ContextCompat.getColor(context, R.color.button_disable_color))
            findViewById<AppCompatButton>(R.id.button_login).isEnabled = false
        }
    }

    /**
     * To release the event
     */
    override fun onPause() {
        super.onPause()
        // Clears the presenter's pending requests, so a login response that arrives after the
        // pause is never delivered to this screen.
        getPresenter()?.unSubscribe()
    }

    /**
     * To release the event
     */
    override fun onDestroy() {
        // Stops the permission subscription before the base class tears the activity down.
        rxPermissionSubscribe?.dispose()
        super.onDestroy()
    }
}
