/*
 * Shows a searchable list of members for the tenant id stored in shared preferences, and drives a
 * MembersListPresenter through MembersListContract. initData creates the presenter, whose
 * constructor also registers itself here through setPresenter, and then requests the list. Loaded
 * results arrive in getMembersListSuc and filtered results in searchSuc, and both replace the
 * contents of the one list the adapter was built with. Each edit in the search box calls the
 * presenter's search, and pausing the activity clears the presenter's pending requests.
 */
package com.belvizo.agriculture.mvp.members_list

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.MembersListRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.MembersListDataBean

class MembersListActivity : BaseActivity(), MembersListContract.View {

    /**
     * Both result callbacks clear and refill this same instance in place, then notify the adapter
     * that was constructed with it.
     */
    private var membersList = ArrayList<MembersListDataBean.Data>()
    private val membersListAdapter = MembersListRecyclerViewAdapter(this, membersList)
    private var presenter: MembersListContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: MembersListContract.Presenter?) { this.presenter = presenter }

    override fun initData() {
        presenter = MembersListPresenter(this,this)
        val sharedPreference = getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        // If no tenant id has been saved, this is -1, and it is sent to the request unchanged.
        val tenantId = sharedPreference.getInt("TENANT_ID",-1)
        presenter?.getMembersList(tenantId)
    }

    override fun initView() {

        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textview_title).text = getString(R.string.members_list)

        findViewById<RecyclerView>(R.id.recyclerViewMembers).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewMembers).adapter = membersListAdapter

        findViewById<AppCompatEditText>(R.id.edittext_search).isFocusable = true
        findViewById<AppCompatEditText>(R.id.edittext_search).isFocusableInTouchMode = true
        findViewById<AppCompatEditText>(R.id.edittext_search).addTextChangedListener(object:
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change. An empty query matches every member because contains("")
                // is true, so clearing the box brings back the full list.
                presenter?.search(s.toString())

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }

    override fun getMembersListSuc(membersList: List<MembersListDataBean.Data>) {

        // The argument is the presenter's own list, not this.membersList, so clearing here does
        // not empty the source before addAll copies from it.
        this.membersList.clear()
        this.membersList.addAll(membersList)
        membersListAdapter.notifyDataSetChanged()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_members_list
    }

    override fun error(obj: Any) {
        Toast.makeText(context,obj.toString(),Toast.LENGTH_SHORT).show()
    }

    override fun searchSuc(searchList: List<MembersListDataBean.Data>) {
        // searchList is a buffer the presenter reuses, so copying it here keeps the displayed rows
        // fixed when the next search clears that buffer.
        membersList.clear()
        membersList.addAll(searchList)
        membersListAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        super.onPause()
        // Disposing an in-flight list request here means its result or error is never delivered to
        // this view.
        presenter?.unSubscribe()
    }
}
