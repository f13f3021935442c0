/*
 * Shows the traceability records of one area and lets the user narrow them by production unit and
 * by work type through two bottom popups. At startup the presenter is asked for the unit list, the
 * type list and the records. Each reply comes back through a matching Suc callback, which refills
 * a backing list in place and refreshes its adapter. Both popups dim the window while shown and
 * undim it on dismiss. The selected unit and type ids start at -1, the id of the unfiltered first
 * entry in each popup list.
 */
package com.belvizo.agriculture.mvp.production.traceability.traceabilityManagement

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.TraceTypeRecyclerViewAdapter
import com.belvizo.agriculture.adapter.TraceUnitRecyclerViewAdapter
import com.belvizo.agriculture.adapter.TraceabilityRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.AreaProductUnitListDataBean
import com.belvizo.agriculture.data.model.ProductionInvestmentChildTypeDataBean
import com.belvizo.agriculture.data.model.TraceabilityDataBean
import com.belvizo.agriculture.util.DensityUtils

class TraceabilityManagementActivity : BaseActivity(), TracebilityManagementContract.View {

    private var presenter: TracebilityManagementContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: TracebilityManagementContract.Presenter?) { this.presenter = presenter }

    /**
     * Both popup fields are lateinit and assigned only by the popup init methods called from
     * initView, and the selector click listeners read them, so those methods must run before any
     * click.
     */
    lateinit var typePopupWindow: PopupWindow

    lateinit var unitPopupWindow: PopupWindow

    /**
     * Each adapter below holds a reference to its list, so every list must be declared before its
     * adapter (field initializers run in order) and must be mutated in place, never reassigned.
     */
    private val unitList: MutableList<AreaProductUnitListDataBean.Data> = ArrayList()

    private val traceUnitRecyclerViewAdapter = TraceUnitRecyclerViewAdapter(this, unitList)

    private val typeList: MutableList<ProductionInvestmentChildTypeDataBean.Data> = ArrayList()

    private val traceTypeRecyclerViewAdapter = TraceTypeRecyclerViewAdapter(typeList, this)

    private val traceabilityList: MutableList<TraceabilityDataBean.Data> = ArrayList()

    private val traceabilityRecyclerViewAdapter = TraceabilityRecyclerViewAdapter(traceabilityList, this)

    /**
     * Current filter ids sent to getTraceabilityList; -1 matches the first entry added to each
     * popup list.
     */
    var selectUnitId = -1

    var selectTypeId = -1

    override fun getContentViewId(): Int = R.layout.activity_traceability_management

    override fun onDestroy() {
        // The safe call skips unsubscribing if initData never created a presenter.
        super.onDestroy()
        presenter?.unSubscribe()
    }

    /**
     * Creates the presenter and issues the three loads: AREA_ID falls back to -1 when the extra is
     * missing, and TENANT_ID is read from USER_INFO_SHARED_PREFERENCES with -1 as default.
     */
    override fun initData() {
        presenter = TracebilityManagementPresenter(this, this@TraceabilityManagementActivity)
        presenter?.getProductionUnitAreaList(intent.getIntExtra("AREA_ID", -1))
        presenter?.getSubWorkTypeSelectList(getSharedPreferences("USER_INFO_SHARED_PREFERENCES", MODE_PRIVATE).getInt("TENANT_ID", -1))
        // Argument order follows the contract, with the type id as farmWorkTypeId and the unit id
        // as prodUnitId; the first request carries both ids at -1.
        presenter?.getTraceabilityList(intent.getIntExtra("AREA_ID", -1), selectTypeId, selectUnitId)
    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).visibility = View.VISIBLE
        findViewById<AppCompatImageButton>(R.id.arrow_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.textview_title).text = getString(R.string.traceability_management)

        initUnitPopupWindow()

        initTypePopupWindow()

        // Toggles the unit popup: a tap while it is shown dismisses it, and the dismiss listener
        // undims the window; otherwise the window is dimmed to half opacity and the popup is
        // anchored at the bottom of base_layout.
        findViewById<AppCompatTextView>(R.id.text_select_unit).setOnClickListener {
            if (unitPopupWindow.isShowing) {
                unitPopupWindow.dismiss()
            } else {
                setBackgroundAlpha(0.5f)
                unitPopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.base_layout), Gravity.BOTTOM, 0, 0)
            }
        }

        findViewById<AppCompatTextView>(R.id.text_select_type).setOnClickListener {
            if (typePopupWindow.isShowing) {
                typePopupWindow.dismiss()
            } else {
                setBackgroundAlpha(0.5f)
                typePopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.base_layout), Gravity.BOTTOM, 0, 0)
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view_traceability_management).apply {
            layoutManager = LinearLayoutManager(this@TraceabilityManagementActivity)
            adapter = traceabilityRecyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@TraceabilityManagementActivity.context, DividerItemDecoration.VERTICAL))
        }
    }

    /**
     * Inflates popup_recycler_view without a parent, binds the unit adapter and wraps it in a
     * full-width popup 100 dp tall, converted to pixels. Outside-touchable plus focusable lets an
     * outside tap dismiss it, and the listener resets alpha to 1.
     */
    private fun initUnitPopupWindow() {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_recycler_view, null)
        popupView.findViewById<RecyclerView>(R.id.recycler_view_popup).apply {
            layoutManager = LinearLayoutManager(this@TraceabilityManagementActivity.context)
            adapter = traceUnitRecyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@TraceabilityManagementActivity.context, DividerItemDecoration.VERTICAL))
        }
        unitPopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 100f), true)
        unitPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {

            override fun onDismiss() {
                setBackgroundAlpha(1f)
            }
        })
        unitPopupWindow.isTouchable = true
        unitPopupWindow.isFocusable = true
        unitPopupWindow.isClippingEnabled = false
        unitPopupWindow.isOutsideTouchable = true
    }

    /**
     * Mirrors initUnitPopupWindow, differing only in the adapter bound and the field assigned.
     */
    private fun initTypePopupWindow() {
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_recycler_view, null)
        popupView.findViewById<RecyclerView>(R.id.recycler_view_popup).apply {
            layoutManager = LinearLayoutManager(this@TraceabilityManagementActivity.context)
            adapter = traceTypeRecyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@TraceabilityManagementActivity.context, DividerItemDecoration.VERTICAL))
        }
        typePopupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 100f), true)
        typePopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {

            override fun onDismiss() {
                setBackgroundAlpha(1f)
            }
        })
        typePopupWindow.isTouchable = true
        typePopupWindow.isFocusable = true
        typePopupWindow.isClippingEnabled = false
        typePopupWindow.isOutsideTouchable = true
    }

    // Dims the activity window while a popup is shown
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // The attributes must be set back on the window for the new alpha to take effect.
        val layoutParams = window.attributes
        layoutParams.alpha = bgAlpha
        window.attributes = layoutParams
    }

    override fun error(obj: Any) {
    }

    /**
     * Position 0 always holds the id -1 entry, followed by the presenter's units.
     */
    override fun getProductionUnitAreaListSuc(productionUnitList: List<AreaProductUnitListDataBean.Data>) {
        unitList.clear()
        // Id -1 is the "all units" entry
        unitList.add(AreaProductUnitListDataBean.Data(-1, "全部单元"))
        unitList.addAll(productionUnitList)
        traceUnitRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * The parameter shadows the field, so this. is needed to reach the adapter's backing list.
     */
    override fun getSubWorkTypeSelectListSuc(typeList: List<ProductionInvestmentChildTypeDataBean.Data>) {
        this.typeList.clear()
        // Id -1 is the unfiltered "type" entry
        this.typeList.add(ProductionInvestmentChildTypeDataBean.Data("类型", -1))
        this.typeList.addAll(typeList)
        traceTypeRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces all records on each reply; this. targets the adapter's list, which the parameter
     * shadows.
     */
    override fun getTraceabilityListSuc(traceabilityList: List<TraceabilityDataBean.Data>) {
        this.traceabilityList.clear()
        this.traceabilityList.addAll(traceabilityList)
        traceabilityRecyclerViewAdapter.notifyDataSetChanged()
    }
}
