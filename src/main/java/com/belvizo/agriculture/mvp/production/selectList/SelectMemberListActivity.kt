/*
 * Shows the tenant's members in a multi-select list and returns the selected members to the caller
 * as the activity result. initData loads the members for the stored tenant id and preselects the
 * positions given in the SELECT_MEMBER_LIST extra. On Finish, the sorted positions are mapped to
 * membersList entries to produce a ", "-joined name string and a list of userIds, and the
 * positions themselves are returned too. The adapter's checkedList stores positions in
 * membersList, so the two must stay in the same order.
 */
package com.belvizo.agriculture.mvp.production.selectList

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.MultiSelectMemberRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.MembersListDataBean
import com.belvizo.agriculture.data.network.ServiceCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SelectMemberListActivity : BaseActivity() {
    private var membersList = ArrayList<MembersListDataBean.Data>()
    /**
     * The adapter shares this list instance, which is why initData refills it in place instead of
     * assigning a new list.
     */
    private var multiSelectMemberRecyclerViewAdapter = MultiSelectMemberRecyclerViewAdapter(this,membersList)
    private var selectMember = ""
    /**
     * Rebuilt on every Finish tap so repeated taps never accumulate duplicate ids.
     */
    private var selectMemberIdList = ArrayList<Int>()

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.members_list)
        findViewById<Button>(R.id.text_right).visibility = View.VISIBLE
        findViewById<Button>(R.id.text_right).text = getString(R.string.finish)
        findViewById<Button>(R.id.text_right).setOnClickListener {
            selectMember = ""
            selectMemberIdList.clear()
            // Sorting orders the names and ids by list position rather than by the order in which
            // members were tapped.
            multiSelectMemberRecyclerViewAdapter.checkedList.sort()

            for (i in multiSelectMemberRecyclerViewAdapter.checkedList){
                // For realName values "Ann" and "Bo" this builds ", Ann, Bo", which becomes "Ann,
                // Bo" after the two-character cut below.
                selectMember += ", ${membersList[i].realName}"
                selectMemberIdList.add(membersList[i].userId)
            }

            // drop the leading ", " separator
            if (selectMember.isNotEmpty()){
                selectMember = selectMember.substring(2)
            }

            // The names, the userIds and the sorted positions are returned together; the positions
            // can be passed back as SELECT_MEMBER_LIST to restore the selection.
            setResult(RESULT_OK,Intent().putExtra("SELECT_MEMBER_NAME",selectMember)
                .putIntegerArrayListExtra("SELECT_MEMBER_ID",selectMemberIdList)
                .putIntegerArrayListExtra("SELECT_MEMBER_LIST",multiSelectMemberRecyclerViewAdapter.checkedList))
            finish()
        }

        findViewById<RecyclerView>(R.id.recycler_view_members).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view_members).adapter = multiSelectMemberRecyclerViewAdapter
    }

    @SuppressLint("CheckResult")
    override fun initData() {
        val userInfoSharedPreferences =
            getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        // -1 is used when no tenant id has been stored and is passed to the request unchanged.
        val tenantId = userInfoSharedPreferences.getInt("TENANT_ID", -1)

        ServiceCreator.create().getMembersList(tenantId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy (
                onError = {
                    Toast.makeText(context, R.string.please_check_the_network, Toast.LENGTH_SHORT).show()
                },
                onNext = {
                    if (it.code == 0){
                        // Replacing the contents in place keeps the adapter's reference to
                        // membersList valid.
                        membersList.clear()
                        membersList.addAll(it.data)
                        // Preselected positions are applied only once the members are loaded,
                        // since they index into this list.
                        multiSelectMemberRecyclerViewAdapter.checkedList.clear()
                        multiSelectMemberRecyclerViewAdapter.checkedList.addAll(
                            intent.getIntegerArrayListExtra("SELECT_MEMBER_LIST"))
                        multiSelectMemberRecyclerViewAdapter.notifyDataSetChanged()
                    }
                }
            )
    }

    override fun getContentViewId(): Int = R.layout.activity_select_member_list
}
