/*
 * Lists the controllable nodes of an area and lets the user switch them. initData creates the
 * adapter over controlList, attaches a RemoteControlPresenter and routes the adapter's check
 * events to doCtrlNodeValue. initView then attaches that adapter to the RecyclerView. Loaded
 * results refill controlList and toggle an empty-state text, errors appear as toasts, and onPause
 * clears pending requests.
 */
package com.belvizo.agriculture.mvp.home.homeFragment.remoteControl

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.RemoteControlRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseFragment
import com.belvizo.agriculture.data.model.CtrlNodeValueByAreaDataBean

class RemoteControlFragment : BaseFragment(), RemoteControlContract.View {

    /**
     * Shared with the adapter by reference, so updates change this instance instead of replacing
     * it.
     */
    private val controlList =  ArrayList<CtrlNodeValueByAreaDataBean.Data>()
    private lateinit var remoteControlRecyclerViewAdapter: RemoteControlRecyclerViewAdapter

    private var presenter: RemoteControlContract.Presenter? = null

    override fun getLayout(): Int {
        return R.layout.fragment_remote_control
    }

    override fun initView() {
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_remote_control)?.layoutManager = LinearLayoutManager(context!!)
        rootView?.findViewById<RecyclerView>(R.id.recycler_view_remote_control)?.adapter = remoteControlRecyclerViewAdapter
    }

    override fun initData() {

        remoteControlRecyclerViewAdapter = RemoteControlRecyclerViewAdapter(context!!, controlList)

        setPresenter(RemoteControlPresenter(this, context!!))

        // Each check event becomes a control request, and while no presenter is set the safe call
        // drops it.
        remoteControlRecyclerViewAdapter.setOnCheckListener { action, idRtNodeValue ->
            getPresenter()?.doCtrlNodeValue(action, idRtNodeValue)
        }

    }

    override fun getCtrlNodeValueByAreaSuc(remoteControlList: List<CtrlNodeValueByAreaDataBean.Data>) {
        controlList.clear()
        controlList.addAll(remoteControlList)
        remoteControlRecyclerViewAdapter.notifyDataSetChanged()
        // An empty result clears the list and shows text_empty; any other result hides it. view!!
        // requires the fragment's view to still exist when the callback runs.
        if (remoteControlList.isEmpty()) {
            view!!.findViewById<AppCompatTextView>(R.id.text_empty).visibility = View.VISIBLE
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.text_empty).visibility = View.GONE
        }
    }

    override fun doCtrlNodeValueSuc() {

    }

    override fun getPresenter(): RemoteControlContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: RemoteControlContract.Presenter?) {
        this.presenter = presenter
    }

    override fun error(obj: Any) {
       // Both server messages and the network string arrive here and are shown through toString as
       // a short toast.
       Toast.makeText(context!!, obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun onPause() {
        super.onPause()

        // Cancelling here stops pending callbacks from updating a paused fragment.
        getPresenter()?.unSubscribe()
    }
}
