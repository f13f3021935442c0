/*
 * Shows live monitoring figures for an area: a total node count, a fault node count and a
 * RecyclerView of monitor categories. initData builds the adapter over this fragment's own list
 * and attaches a LiveDataFragmentPresenter, and initView then plugs that adapter into the
 * RecyclerView. When the presenter delivers a result, getAreaNodeValuesSuc rewrites both counters
 * and refills the shared list in place. In onPause, any request still pending is cancelled.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.liveData

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.MonitorCategoryRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.AreaNodeValuesDataBean

class LiveDataFragment : BaseFragment(), LiveDataFragmentContract.View {

    /**
     * The adapter holds this same list by reference, so it is changed in place and never
     * reassigned.
     */
    private val areaNodeValuesList = ArrayList<AreaNodeValuesDataBean.Data.CategoryVO>()
    private lateinit var monitorCategoryRecyclerViewAdapter: MonitorCategoryRecyclerViewAdapter

    private var presenter: LiveDataFragmentContract.Presenter? = null

    override fun getLayout(): Int {
        return R.layout.fragment_live_data
    }

    override fun initView() {
        // Reads the lateinit adapter, so initData must already have run, or Kotlin throws
        // UninitializedPropertyAccessException.
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_monitor_category)?.layoutManager = LinearLayoutManager(context!!)
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_monitor_category)?.adapter = monitorCategoryRecyclerViewAdapter
    }

    override fun initData() {
        monitorCategoryRecyclerViewAdapter = MonitorCategoryRecyclerViewAdapter(context!!, areaNodeValuesList)

        // The presenter's init block already registers itself, so this stores the same instance
        // again.
        setPresenter(LiveDataFragmentPresenter(this, context!!))
    }

    override fun getAreaNodeValuesSuc(areaNodeValuesDataBean: AreaNodeValuesDataBean.Data) {
        rootView?.findViewById<AppCompatTextView>(R.id.text_total_value)?.text = areaNodeValuesDataBean.areaNodeNum.toString()
        rootView?.findViewById<AppCompatTextView>(R.id.text_warning_amount_value)?.text = areaNodeValuesDataBean.areaFaultNodeNum.toString()

        // Clearing first replaces the old categories rather than appending, and an empty
        // categoryVOList leaves the list empty.
        areaNodeValuesList.clear()
        areaNodeValuesList.addAll(areaNodeValuesDataBean.categoryVOList)
        monitorCategoryRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun getPresenter(): LiveDataFragmentContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: LiveDataFragmentContract.Presenter?) {
        this.presenter = presenter
    }

    override fun error(obj: Any) {

    }

    override fun onPause() {
        super.onPause()

        getPresenter()?.unSubscribe()
    }
}
