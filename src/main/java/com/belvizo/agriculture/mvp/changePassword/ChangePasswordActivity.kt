/*
 * Lets the user set a new password and submit it. Two text watchers check the input and keep two
 * flags: the new password must be 6 to 16 characters long, and the confirmation must equal it.
 * updateNextButtonStatus enables the next button only when both flags are true. Tapping the button
 * passes the new password and the PHONE_NUMBER extra to the presenter. The presenter answers
 * through changePasswordSuc or error. A network failure only shows a toast, and any other outcome
 * opens ResultActivity with a RESULT_ACTION code. onPause clears the presenter's pending
 * subscriptions.
 */
package com.belvizo.agriculture.mvp.changePassword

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
import com.belvizo.agriculture.mvp.ResultActivity
import com.belvizo.agriculture.util.ViewUtil

/**
 * 修改密码的界面
 */
class ChangePasswordActivity :BaseActivity(),ChangePasswordContract.View {
    /**
     * True when the new password has 6 to 16 characters. Only the new-password watcher sets it.
     */
    private var isNewPasswordCorrect = false
    /**
     * True when the confirmation text equals the new password text. Both watchers set it, so
     * editing either field re-evaluates it.
     */
    private var isConfirmPasswordCorrect = false
    private var presenter: ChangePasswordContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: ChangePasswordContract.Presenter?) { this.presenter = presenter }
    override fun getContentViewId(): Int {
        return R.layout.activity_change_password
    }

    override fun initData() {
        // The presenter's init calls setPresenter(this), so this assignment and that callback
        // store the same instance.
        presenter = ChangePasswordPresenter(this,this)
    }

    override fun initView() {
        //设置退出按钮的点击事件
        val arrowBack = findViewById<AppCompatImageButton>(R.id.arrow_back)
        arrowBack.visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
        val title = findViewById<TextView>(R.id.textview_title)
        title.text = getString(R.string.change_password)
        //监听新密码的输入框
        findViewById<AppCompatEditText>(R.id.edittext_new_password).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Checks length only: "abc12" (5 characters) gives the warning icon and false,
                // "abc123" (6) gives the correct icon and true, and 17 characters fails again. The
                // !! throws if the Editable is null.
                isNewPasswordCorrect = if(s!!.length in 6..16){
                    ViewUtil.updateDrawableRight(findViewById<AppCompatEditText>(R.id.edittext_new_password),R.drawable.verify_correct,context)
                    true
                }else{
                    ViewUtil.updateDrawableRight(findViewById<AppCompatEditText>(R.id.edittext_new_password),R.drawable.verify_warning,context)
                    false
                }
                //重新比对确认密码
                val confirm = findViewById<AppCompatEditText>(R.id.edittext_confirm_password)
                // Re-comparing here keeps the confirmation flag in step when the new password
                // changes after the confirmation was typed. The confirm icon is redrawn only if
                // that field has text, so an untouched empty field shows no icon. Two empty fields
                // count as matching, but the length flag still keeps the button disabled.
                isConfirmPasswordCorrect = s.toString() == confirm.text.toString()
                if (!confirm.text.isNullOrEmpty()) ViewUtil.updateDrawableRight(confirm, if (isConfirmPasswordCorrect) R.drawable.verify_correct else R.drawable.verify_warning, context)
                //更新下一步的按钮
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //监听确认密码的输入
        findViewById<AppCompatEditText>(R.id.edittext_confirm_password).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The confirmation is valid only when it exactly equals the new password text. A
                // change to the new password re-checks it too.
                isConfirmPasswordCorrect = if(s.toString() != findViewById<AppCompatEditText>(R.id.edittext_new_password).text.toString()){
                    ViewUtil.updateDrawableRight(findViewById<AppCompatEditText>(R.id.edittext_confirm_password),R.drawable.verify_warning,context)
                    false
                }else{
                    ViewUtil.updateDrawableRight(findViewById<AppCompatEditText>(R.id.edittext_confirm_password),R.drawable.verify_correct,context)
                    true
                }
                //更新下一步的按钮
                updateNextButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }


        })
        //监听下一步的按钮
        findViewById<AppCompatButton>(R.id.button_next_step).setOnClickListener {
            //进行密码的重置
            presenter?.changePassword(findViewById<AppCompatEditText>(R.id.edittext_new_password).text.toString(),intent.getStringExtra("PHONE_NUMBER"))
        }
    }
    private fun updateNextButtonStatus(){
        // Both flags must hold. For example, "abc123" in both fields enables the button in the
        // FF9E00 color, and changing the confirmation to "abc12" greys it and disables it. This
        // runs only from the watchers, so until a field changes the button keeps its layout state.
        if(isNewPasswordCorrect && isConfirmPasswordCorrect){
            findViewById<AppCompatButton>(R.id.button_next_step)
                .setBackgroundColor(ContextCompat.getColor(context,R.color.FF9E00))
            findViewById<AppCompatButton>(R.id.button_next_step).isEnabled = true
        }else{
            findViewById<AppCompatButton>(R.id.button_next_step)
                .setBackgroundColor(ContextCompat.getColor(context,R.color.button_disable_color))
            findViewById<AppCompatButton>(R.id.button_next_step).isEnabled = false
        }

    }
    //密码修改的成功
    override fun changePasswordSuc(msg:String) {
        // Passes on the caller's CHANGE_PASSWORD_FROM value (0 if absent) together with the server
        // message. RESULT_ACTION 4 separates this path from the error path's 5.
        startActivity(Intent(context, ResultActivity::class.java)
            .putExtra("CHANGE_PASSWORD_FROM",intent.getIntExtra("CHANGE_PASSWORD_FROM",0))
            .putExtra("RESULT_MSG",msg)
            .putExtra("RESULT_ACTION",4))

    }

    override fun error(obj: Any) {
        // The failure is recognized by matching the same string resource that the presenter sends
        // from onError. In that case only a toast appears, so the form stays open. Any other
        // message, such as a server msg with a nonzero code, opens the result screen with action
        // 5.
        if(obj.toString() == getString(R.string.please_check_the_network)){
            Toast.makeText(context,obj.toString(),Toast.LENGTH_SHORT).show()
        }else{
            startActivity(Intent(context, ResultActivity::class.java)
                .putExtra("CHANGE_PASSWORD_FROM",intent.getIntExtra("CHANGE_PASSWORD_FROM",0))
                .putExtra("RESULT_MSG",obj.toString())
                .putExtra("RESULT_ACTION",5))
        }

    }

    override fun onPause() {
        // Clearing the disposables drops any pending request, so a reply arriving after the pause
        // does not call back into this view.
        super.onPause()
        presenter?.unSubscribe()
    }

}
