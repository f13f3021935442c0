/*
 * Shows a paged list of task notifications for the user id kept in the
 * "USER_INFO_SHARED_PREFERENCES" preferences. It asks for page 1 in initData and for each later
 * page when the list comes to rest at its bottom. Replies come back through
 * getTaskNotificationListSuc or error. Both reset the shared curPageNo and totalPage counters and
 * change taskNotificationList, then tell the adapter to redraw. initData has to run before
 * initView, since initView hands the adapter that initData builds to the RecyclerView.
 */
package com.belvizo.agriculture.mvp.notification

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.TaskNotificationListRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.TaskNotificationListDataBean
import com.belvizo.agriculture.util.RecyclerViewUtil
import kotlin.math.ceil

class TaskNotificationListFragment : BaseFragment(), TaskNotificationFragmentContract.View {

    private var presenter: TaskNotificationFragmentContract.Presenter? = null
    /**
     * Set from two places: the presenter's constructor calls setPresenter, and initData also
     * assigns the same object.
     */
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: TaskNotificationFragmentContract.Presenter?) { this.presenter = presenter }

    private var taskNotificationListRecyclerViewAdapter: TaskNotificationListRecyclerViewAdapter? = null

    /**
     * Filled in place and handed to the adapter in initData, so every change here is followed by
     * notifyDataSetChanged.
     */
    private val taskNotificationList = arrayListOf<TaskNotificationListDataBean.Data.Data_2>()

    /**
     * The page last asked for or last received; it is raised before each further request and reset
     * from each reply.
     */
    private var curPageNo = 1

    /**
     * Starts at 1 so that no further page is asked for until the first reply gives the real count.
     */
    private var totalPage = 1

    override fun getLayout(): Int {
        return R.layout.fragment_task_notification_list
    }

    override fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_task)?.layoutManager =
                LinearLayoutManager(context!!)
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_task)?.adapter =
                taskNotificationListRecyclerViewAdapter
        // Load the next page once the list has stopped scrolling at the bottom
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_task)?.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && RecyclerViewUtil.isRecyclerViewSlideToBottom(
                                        rootView?.findViewById(R.id.recycler_view_task)!!)) {
                            // Scrolling to the bottom on the last page does not ask again; it only
                            // turns the loading footer off.
                            if (curPageNo < totalPage) {
                                taskNotificationListRecyclerViewAdapter?.isLoadMore = true
                                curPageNo += 1
                                presenter?.getTaskNotificationList(
                                        context!!.getSharedPreferences(
                                                "USER_INFO_SHARED_PREFERENCES",
                                                Context.MODE_PRIVATE
                                        ).getInt("USER_ID", -1),
                                        curPageNo
                                                                  )
                            } else {
                                taskNotificationListRecyclerViewAdapter?.isLoadMore = false
                                taskNotificationListRecyclerViewAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                })

    }

    override fun initData() {
        presenter = TaskNotificationListPresenter(this, context!!)
        taskNotificationListRecyclerViewAdapter = TaskNotificationListRecyclerViewAdapter(
                context!!,
                taskNotificationList
                                                                                         )
        // The first request uses page 1; a missing user id is sent as -1.
        presenter?.getTaskNotificationList(
                context!!.getSharedPreferences(
                        "USER_INFO_SHARED_PREFERENCES",
                        Context.MODE_PRIVATE
                ).getInt("USER_ID", -1),
                curPageNo
                                          )

    }

    override fun getTaskNotificationListSuc(
            taskNotificationDataBean: TaskNotificationListDataBean.Data) {
        // Ten items per page: a total of 23 gives ceil(2.3) = 3 pages, and a total of 0 gives 0.
        totalPage = ceil(taskNotificationDataBean.total / 10.0).toInt()
        curPageNo = taskNotificationDataBean.pageNo
        // Page 1 replaces the list and decides whether the empty text shows; any other page is
        // appended to what is already there.
        if (taskNotificationDataBean.pageNo == 1) {
            if (taskNotificationDataBean.data == null || taskNotificationDataBean.data.isEmpty()) {
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)
                        ?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)
                        ?.visibility = View.GONE
            }
            taskNotificationList.clear()
            taskNotificationList.addAll(taskNotificationDataBean.data)
        } else {
            taskNotificationList.addAll(taskNotificationDataBean.data)
        }
        taskNotificationListRecyclerViewAdapter?.notifyDataSetChanged()
    }

    /**
     * With 20 items shown and page 3 failing, the counter goes back to 2, so the next scroll to
     * the bottom asks for page 3 again; with nothing shown it stays at 1.
     */
    override fun error(obj: Any) {
        // A failed page is asked for again on the next scroll: the counter goes back to the pages
        // shown, and the footer stops loading.
        curPageNo = maxOf(1, ceil(taskNotificationList.size / 10.0).toInt())
        taskNotificationListRecyclerViewAdapter?.isLoadMore = false
        taskNotificationListRecyclerViewAdapter?.notifyDataSetChanged()
        Toast.makeText(context!!, obj.toString(), Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Clearing the presenter's requests here keeps replies from reaching a view that is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.unSubscribe()
    }

}
