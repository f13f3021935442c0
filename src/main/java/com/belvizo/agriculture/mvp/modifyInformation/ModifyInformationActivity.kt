/*
 * Edits either the user's real name or email, chosen by the MODIFY_INFORMATION intent extra. A
 * value of 0, or a missing extra, selects the name, and any other value selects the email. The
 * field is prefilled from the cached user info in shared preferences, and the title is set to
 * match. Confirm sends the text, the stored user id and the same extra to the presenter. On
 * success, modifyInformationSuc shows the server message and closes the screen. Pausing clears any
 * pending request.
 */
package com.belvizo.agriculture.mvp.modifyInformation

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity

class ModifyInformationActivity: BaseActivity(), ModifyInformationContract.View {

    private var presenter: ModifyInformationContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: ModifyInformationContract.Presenter?) { this.presenter = presenter }

    override fun initData() {
        presenter = ModifyInformationPresenter(this,this)
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }

        // The toolbar's right-hand button is used here as the confirm button.
        findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.text_right).text = getString(R.string.confirm)

        findViewById<Button>(R.id.text_right).setOnClickListener {

            presenter?.apply {

                this.modifyInformation(
                    findViewById<AppCompatEditText>(R.id.edit_text_modify).text.toString(),
                    getSharedPreferences("USER_INFO_SHARED_PREFERENCES",Context.MODE_PRIVATE).getInt("USER_ID",-1),
                    intent.getIntExtra("MODIFY_INFORMATION",0))

            }
        }

        if (intent.getIntExtra("MODIFY_INFORMATION",0) == 0) {
            findViewById<AppCompatEditText>(R.id.edit_text_modify).setText(getSharedPreferences("USER_INFO_SHARED_PREFERENCES",Context.MODE_PRIVATE).getString("REAL_NAME",""))
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.modify_name)

        } else {
            // If no email is cached, this is an empty string, so the field starts empty.
            findViewById<AppCompatEditText>(R.id.edit_text_modify).setText(getSharedPreferences("USER_INFO_SHARED_PREFERENCES",Context.MODE_PRIVATE).getString("EMAIL",""))
            findViewById<TextView>(R.id.textview_title).text = getString(R.string.modify_email)

        }
    }

    override fun error(obj: Any) {
        Toast.makeText(this, obj.toString(),Toast.LENGTH_SHORT).show()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_modify_information
    }

    override fun modifyInformationSuc(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onPause() {
        super.onPause()
        // If the update is still pending, disposing it means no success message appears. The
        // cached value in shared preferences is not updated either, because that write happens in
        // the success callback.
        presenter?.unSubscribe()
    }
}
