/*
 * Shows a paged list of warning log entries for the phone number kept in shared preferences. It
 * requests page 1 in initData and later pages when the list stops at its bottom. getLogWarnListSuc
 * and error both reset the shared curPageNo and totalPage counters and change warningList, then
 * make the adapter redraw. The adapter is lateinit, so initData has to run before initView or any
 * reply, or reading it throws.
 */
package com.belvizo.agriculture.mvp.notification

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.WarningListRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.LogWarnListDataBean
import com.belvizo.agriculture.util.RecyclerViewUtil
import kotlin.math.ceil

class WarningListFragment : BaseFragment(), WarningListFragmentContract.View {

    private var presenter: WarningListFragmentContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: WarningListFragmentContract.Presenter?) { this.presenter = presenter }

    /**
     * Created in initData; if it is touched before that, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var warningListRecyclerViewAdapter: WarningListRecyclerViewAdapter

    /**
     * Handed to the adapter and changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private val warningList = arrayListOf<LogWarnListDataBean.Data.Data_2>()

    /**
     * The page last asked for or last received; it is raised before each further request and reset
     * from each reply.
     */
    private var curPageNo = 1

    /**
     * Stays 1 until the first reply, so no further page is asked for before the real count is
     * known.
     */
    private var totalPage = 1

    override fun getLayout(): Int {
        return R.layout.fragment_warning_list
    }

    override fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_warning)?.layoutManager =
                LinearLayoutManager(context!!)
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_warning)?.adapter =
                warningListRecyclerViewAdapter
        // Load the next page once the list has stopped scrolling at the bottom
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_warning)?.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && RecyclerViewUtil.isRecyclerViewSlideToBottom(
                                        rootView?.findViewById(R.id.recycler_view_warning)!!)) {
                            // Only pages below totalPage are asked for; on the last page the
                            // scroll just turns the footer off.
                            if (curPageNo < totalPage) {
                                warningListRecyclerViewAdapter.isLoadMore = true
                                curPageNo += 1
                                // pageSize is left to the contract default of 10, which matches
                                // the ten-per-page count in getLogWarnListSuc; a missing phone
                                // number is sent as an empty string.
                                presenter?.getLogWarnList(
                                        pageNo = curPageNo,
                                        username = context!!.getSharedPreferences(
                                                "USER_INFO_SHARED_PREFERENCES",
                                                Context.MODE_PRIVATE
                                        ).getString("PHONE_NUMBER", "")!!
                                                         )
                            } else {
                                warningListRecyclerViewAdapter.isLoadMore = false
                                warningListRecyclerViewAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                })


    }

    override fun initData() {
        presenter = WarningListFragmentPresenter(this, context!!)
        warningListRecyclerViewAdapter = WarningListRecyclerViewAdapter(context!!, warningList)
        presenter?.getLogWarnList(
                pageNo = curPageNo,
                username = context!!.getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString("PHONE_NUMBER", "")!!
                                  )
    }

    override fun getLogWarnListSuc(warningData: LogWarnListDataBean.Data) {
        // A total of 35 gives ceil(3.5) = 4 pages; a total of 0 gives 0, so no scroll asks for
        // more.
        totalPage = ceil(warningData.total / 10.0).toInt()
        curPageNo = warningData.pageNo
        // Page 1 replaces the list and sets the empty text; later pages are appended.
        if (warningData.pageNo == 1) {
            if (warningData.data == null || warningData.data.isEmpty()) {
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)
                        ?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)
                        ?.visibility = View.GONE
            }
            warningList.clear()
            warningList.addAll(warningData.data)
        } else {
            warningList.addAll(warningData.data)
        }
        warningListRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * With 30 entries shown and page 4 failing, the counter returns to 3 and the next scroll asks
     * for page 4 again; with none shown it stays at 1.
     */
    override fun error(obj: Any) {
        // A failed page is asked for again on the next scroll: the counter goes back to the pages
        // shown, and the footer stops loading.
        curPageNo = maxOf(1, ceil(warningList.size / 10.0).toInt())
        warningListRecyclerViewAdapter.isLoadMore = false
        warningListRecyclerViewAdapter.notifyDataSetChanged()
        Toast.makeText(context!!, obj.toString(), Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Cancels pending requests when the fragment is destroyed; a response that arrives while it is
     * only paused is still shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.unSubscribe()
    }

}
