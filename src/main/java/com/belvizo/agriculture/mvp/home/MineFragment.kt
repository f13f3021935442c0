package com.belvizo.agriculture.mvp.home

import android.content.Context
import android.content.Intent
import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.mvp.PersonalInformationActivity
import com.belvizo.agriculture.mvp.about.AboutActivity
import com.belvizo.agriculture.mvp.members_list.MembersListActivity
import kotlinx.android.synthetic.main.fragment_mine.view.*

class MineFragment : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_mine
    }

    override fun initData() {

    }

    override fun initView() {
        rootView?.card_view_user_info?.setOnClickListener {
            startActivity(Intent(context, PersonalInformationActivity::class.java))
        }

        rootView?.button_members?.setOnClickListener {
            startActivity(Intent(context, MembersListActivity::class.java))
        }

        rootView?.button_about?.setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the same preferences file that HomeActivity reads TENANT_ID from, on each resume,
        // so profile edits show. A missing key shows an empty string. context!! throws if the
        // fragment is not attached.
        rootView?.text_name?.text = context!!.getSharedPreferences(
            "USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE
        ).getString("REAL_NAME", "")

        rootView?.text_phone?.text = context!!.getSharedPreferences(
            "USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE
        ).getString("PHONE_NUMBER", "")
    }
}
