/*
 * Gathers feedback text, enables the submit action only while there is text, and on submit hands
 * the text, stored name, user id and phone number to the presenter. initData builds a
 * FeedbackPresenter, which registers itself through setPresenter. Until then presenter is null and
 * submitting does nothing. The presenter replies through feedbackSuc or error, which mostly open
 * ResultActivity and close this screen. onPause clears pending requests, so a reply that arrives
 * after the pause is dropped.
 */
package com.belvizo.agriculture.mvp.feedback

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

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity(), FeedbackContract.View {

    private var presenter: FeedbackContract.Presenter? = null

    override fun initData() {
        // FeedbackPresenter's init already calls setPresenter with itself, so this call stores the
        // same instance a second time.
        setPresenter(FeedbackPresenter(this, this))
    }

    override fun initView() {
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        textview_title.text = getString(R.string.feedback)
        text_right.visibility = View.VISIBLE
        text_right.text = getString(R.string.submit)

        // The submit button is only enabled while there is feedback text
        edit_text_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any non-empty text, even a single space, enables submit, and clearing the field
            // disables it again. Before the first edit the button keeps whatever state the layout
            // gives it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    text_right.setTextColor(ContextCompat.getColor(context, R.color.button_disable_color))
                    text_right.isEnabled = false
                } else {
                    text_right.setTextColor(ContextCompat.getColor(context, R.color.FF9E00))
                    text_right.isEnabled = true
                }
            }
        })

        text_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Missing preference entries fall back to "" for the name and phone and to -1 for
                // the id. The phone number is passed as the presenter's username argument.
                presenter?.let {
                    it.feedback(
                            edit_text_feedback.text.toString(),
                            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(
                                    "REAL_NAME", ""
                            ),
                            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt(
                                    "USER_ID", -1
                            ),
                            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(
                                    "PHONE_NUMBER", ""
                            )
                    )
                }
            }

        })

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_feedback
    }

    // Finishing after starting ResultActivity with action 6 keeps back navigation from returning
    // to the submitted form.
    override fun feedbackSuc(msg: String) {
        startActivity(
                Intent(context, ResultActivity::class.java).putExtra(
                        "RESULT_ACTION",
                        6
                ).putExtra(
                        "RESULT_MSG",
                        msg
                )
        )

        finish()
    }

    override fun getPresenter(): FeedbackContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: FeedbackContract.Presenter?) {
        this.presenter = presenter
    }

    override fun error(obj: Any) {
        // Only a message exactly equal to the failed_to_register string stays here as a toast.
        // Server messages and the presenter's network message open ResultActivity with action 7
        // instead.
        if (obj.toString() == getString(R.string.failed_to_register)) {
            Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
        } else {
            startActivity(
                    Intent(context, ResultActivity::class.java).putExtra(
                            "RESULT_ACTION",
                            7
                    ).putExtra(
                            "RESULT_MSG",
                            obj.toString()
                    )
            )

            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // clear, unlike dispose, leaves the container usable, so a submit after resuming can still
        // add a request.
        presenter?.unSubscribe()
    }
}
