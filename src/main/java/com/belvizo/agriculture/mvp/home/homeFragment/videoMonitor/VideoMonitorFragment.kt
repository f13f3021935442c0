/*
 * Shows a paged list of video entries for areaId, six per page, with a presenter that answers
 * through getVideoListSuc or error. Pull-to-refresh asks for page 1 again, and reaching the bottom
 * while idle asks for the next page; curPageNo and totalPage track how far paging has gone. Each
 * result either replaces the shared list (page 1) or is appended to it, and then the adapter is
 * notified. initData must run before initView, because initView reads the adapter that initData
 * creates.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.videoMonitor

import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.VideoRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.VideoListDataBean
import com.belvizo.agriculture.util.RecyclerViewUtil

import kotlin.math.ceil

class VideoMonitorFragment : BaseFragment(), VideoMonitorFragmentContract.View {

    private var presenter: VideoMonitorFragmentContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: VideoMonitorFragmentContract.Presenter?) { this.presenter = presenter }
    private lateinit var videoRecyclerViewAdapter: VideoRecyclerViewAdapter
    /**
     * The adapter holds this same list object, so the list is only changed in place and the
     * adapter is notified after each change.
     */
    private var videoList = ArrayList<VideoListDataBean.Data.VideoList.Data>()
    /**
     * One-based. It moves forward before a request, then is set from the server's reply or rolled
     * back on error.
     */
    private var curPageNo = 1
    private var totalPage = 1
    /**
     * Passed unchanged in every request; this class never assigns it.
     */
    var areaId = -1


    override fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_video)?.let {
            it.layoutManager = LinearLayoutManager(context!!)
        }
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_video)?.let {
            it.adapter = videoRecyclerViewAdapter
        }

        rootView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_video)?.let {
            it.setOnRefreshListener {
                // Page 1 makes getVideoListSuc clear the list, so a refresh replaces the entries
                // instead of appending to them.
                curPageNo = 1
                presenter?.getVideoList(areaId, curPageNo)
            }
        }
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_video)?.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The bottom check runs only when scrolling stops, not on every scroll step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (RecyclerViewUtil.isRecyclerViewSlideToBottom(rootView?.findViewById<RecyclerView>(R.id.recycler_view_video)!!)) {
                            if (curPageNo < totalPage) {
                                videoRecyclerViewAdapter.isLoadMore = true
                                curPageNo++
                                presenter?.getVideoList(areaId, curPageNo)
                            } else {
                                // Past the last page the load-more flag is turned off and the list
                                // is redrawn.
                                videoRecyclerViewAdapter.isLoadMore = false
                                videoRecyclerViewAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            })
        }

    }

    override fun initData() {
        videoRecyclerViewAdapter = VideoRecyclerViewAdapter(context!!, videoList)
        presenter = VideoMonitorFragmentPresenter(this, context!!)
    }

    override fun getVideoListSuc(dataBean: VideoListDataBean.Data) {
        // Six matches the presenter's default page size. A total of 13 gives ceil(2.17) = 3 pages,
        // and a total of 0 gives 0, so no next page is asked for.
        totalPage = ceil(dataBean.videoList.total / 6.0).toInt()
        curPageNo = dataBean.videoList.pageNo
        if (dataBean.videoList.pageNo == 1) {
            if (dataBean.videoList.data.isEmpty()) {
                // The empty label is set only on page 1; a later empty page leaves it as it is.
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<AppCompatTextView>(R.id.text_empty)?.visibility = View.GONE
            }
            videoList.clear()
            videoList.addAll(dataBean.videoList.data)
        } else {
            videoList.addAll(dataBean.videoList.data)
        }
        videoRecyclerViewAdapter.notifyDataSetChanged()
        // Stops the refresh spinner whether the request came from a pull or a scroll.
        rootView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_video)?.isRefreshing = false

    }


    override fun getLayout(): Int {
        return R.layout.fragment_video_monitor
    }

    override fun error(obj: Any) {
        // The empty label shows only over an empty list. A failed page is asked for again on the
        // next scroll: the counter goes back to the pages shown, and the footer stops loading.
        if (videoList.isEmpty()) rootView?.findViewById<AppCompatTextView>(R.id.text_empty)?.visibility = View.VISIBLE
        // With 12 entries shown and page 3 failed, ceil(12 / 6.0) = 2, so the next bottom scroll
        // asks for page 3 again; an empty list gives 1.
        curPageNo = maxOf(1, ceil(videoList.size / 6.0).toInt())
        videoRecyclerViewAdapter.isLoadMore = false
        videoRecyclerViewAdapter.notifyDataSetChanged()
        Toast.makeText(context!!, obj.toString(), Toast.LENGTH_SHORT).show()
        rootView?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_video)?.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending requests are dropped when the fragment goes, so their results never reach it; a
        // result that comes while it is only paused is still shown.
        presenter?.unSubscribe()
    }



}
