/*
 * Shows the user's profile and links to the screens that change it. initView wires the controls:
 * change password opens RetrievePasswordActivity, the name and email rows open
 * ModifyInformationActivity, and logout clears the login flag and restarts at LoginActivity.
 * onResume refills name, phone and email from USER_INFO_SHARED_PREFERENCES every time the screen
 * returns to the front. The same preferences file is read and written by ResultActivity's login,
 * so all of these screens share that state.
 */
package com.belvizo.agriculture.mvp

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.mvp.login.LoginActivity
import com.belvizo.agriculture.mvp.modifyInformation.ModifyInformationActivity
import com.belvizo.agriculture.mvp.retrievePassword.RetrievePasswordActivity

class PersonalInformationActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_personal_information
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.textview_title).let {
            it.text = getString(R.string.personal_information)
        }

        findViewById<AppCompatTextView>(R.id.button_change_password).let {
            it.setOnClickListener {
                // CHANGE_PASSWORD_FROM = 1 marks the profile screen as the start. In
                // ResultActivity, results 4 and 5 read this key from their own intent and go to
                // HomeActivity when it is nonzero, or to LoginActivity when it is 0 or missing.
                startActivity(Intent(context, RetrievePasswordActivity::class.java).putExtra("CHANGE_PASSWORD_FROM", 1))
            }
        }

        findViewById<LinearLayout>(R.id.item_name).let {
            it.setOnClickListener {
                // The extra value is the only difference between the name and email rows: 0 here,
                // 1 for email.
                startActivity(Intent(context, ModifyInformationActivity::class.java).putExtra("MODIFY_INFORMATION", 0))
            }
        }

        findViewById<LinearLayout>(R.id.item_email).let {
            it.setOnClickListener {
                startActivity(Intent(context, ModifyInformationActivity::class.java).putExtra("MODIFY_INFORMATION", 1))
            }
        }

        findViewById<AppCompatTextView>(R.id.button_logout).let {
            it.setOnClickListener {

                // Only IS_LOGIN is set to false; the name, email, token and ids stored at login
                // remain in the file. apply queues the write, so it does not block the click.
                getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("IS_LOGIN", false).apply()

                // CLEAR_TASK together with NEW_TASK empties the current task, so pressing back on
                // LoginActivity cannot return to the profile or any earlier screen.
                startActivity(
                    Intent(context, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )

                finish()
            }
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        findViewById<AppCompatTextView>(R.id.text_name).let {
            // Values are read on each resume, so edits made on ModifyInformationActivity show. A
            // missing key shows as empty text.
            it.text = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("REAL_NAME", "")
        }

        findViewById<AppCompatTextView>(R.id.text_phone).let {
            it.text = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PHONE_NUMBER", "")
        }

        findViewById<AppCompatTextView>(R.id.text_email).let {
            it.text = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("EMAIL", "")
        }
    }
}
