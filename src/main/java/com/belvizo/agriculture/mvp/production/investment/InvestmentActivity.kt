/*
 * Runs the screen where a user records an investment for a production unit whose name and id
 * arrive as intent extras. On setup it asks the presenter for scale units, fills a bottom popup
 * list with them and preselects the first. A second bottom popup collects a start and end date,
 * and a separate activity returns the chosen investment type. The confirm button gathers these
 * values, the typed fields and the tenant id from shared preferences, and hands them to the
 * presenter, which answers through error() or investmentSuc(). While either popup is open the
 * window is dimmed, and each popup's dismiss listener restores it.
 */
package com.belvizo.agriculture.mvp.production.investment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvizo.agriculture.R
import com.belvizo.agriculture.adapter.PopupScaleUnitRecyclerViewAdapter
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ScaleUnitDataBean
import com.belvizo.agriculture.mvp.`object`.objectList.ObjectListActivity
import com.belvizo.agriculture.mvp.production.investmentType.InvestmentTypeActivity
import com.belvizo.agriculture.util.DateUtil

class InvestmentActivity : BaseActivity(), InvestmentContract.View {

    /**
     * Set from initData via setPresenter; every call goes through a safe call, so a missing
     * presenter makes the clicks do nothing.
     */
    private var presenter: InvestmentContract.Presenter? = null


    private var scaleUnitList: ArrayList<ScaleUnitDataBean.Data> = ArrayList()
    /**
     * The adapter wraps this exact list instance, so getScaleUnitListSuc refills it in place
     * rather than assigning a new list, which would leave the adapter showing stale rows.
     */
    private var popupScaleUnitRecyclerViewAdapter: PopupScaleUnitRecyclerViewAdapter =
        PopupScaleUnitRecyclerViewAdapter(this, scaleUnitList)

    /**
     * Stays -1 until units load or one is picked, and is sent as-is on confirm.
     */
    private var scaleUnitId = -1


    /**
     * Both stay empty until the date popup's OK is accepted, and the empty strings are what gets
     * submitted if the user never picks dates.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * Request code that ties the type-list launch to the branch in onActivityResult.
     */
    private val SELECT_TYPE_RESULT: Int = 1
    private var selectTypeName: String = ""
    private var selectTypeId: Int = -1

    override fun getContentViewId(): Int {
        return R.layout.activity_investment
    }

    override fun initData() {
        // The presenter receives this activity both as context and as the view it reports back to,
        // so getScaleUnitListSuc or error is called with the loaded unit list.
        setPresenter(InvestmentPresenter(this, this))
        presenter?.getScaleUnitList()

    }

    override fun initView() {
        findViewById<AppCompatImageButton>(R.id.arrow_back).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.textview_title).apply {
            text = getString(R.string.investment)
        }

        findViewById<AppCompatTextView>(R.id.text_production_unit).apply {
            // Display only; the matching id is read again from the intent at submit time,
            // defaulting to -1 if absent.
            text = intent.getStringExtra("PRODUCTION_UNIT_NAME")
        }


        initScalePopupWindow()
        initDatePickerPopupWindow()


        findViewById<AppCompatButton>(R.id.button_confirm_investment).apply {
            setOnClickListener {
                // Disabling blocks repeated submits while the request runs; error() and
                // investmentSuc() are the places that enable the button again.
                isEnabled = false
                presenter?.let {
                    it.investment(
                        startDate,
                        endDate,
                        this@InvestmentActivity.findViewById<AppCompatEditText>(R.id.text_production_kind).text.toString(),
                        intent.getIntExtra("PRODUCTION_UNIT_ID", -1),
                        this@InvestmentActivity.findViewById<AppCompatEditText>(R.id.text_production_remark).text.toString(),
                        this@InvestmentActivity.findViewById<AppCompatEditText>(R.id.edit_text_production_size).text.toString(),
                        scaleUnitId,
                        selectTypeId,
                        getSharedPreferences(
                            "USER_INFO_SHARED_PREFERENCES",
                            Context.MODE_PRIVATE
                        ).getInt("TENANT_ID", -1)
                    )
                }
            }
        }





        findViewById<AppCompatTextView>(R.id.text_production_size_unit).apply {
            setOnClickListener {
                hideSoftKeyboard()
                // When the popup is not showing and units have loaded, it opens at the bottom of
                // the base layout and the window is dimmed to half opacity.
                if (!scalePopupWindow.isShowing && scaleUnitList.isNotEmpty()) {
                    scalePopupWindow.showAtLocation(
                        this@InvestmentActivity.findViewById<LinearLayout>(R.id.base_layout),
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                    setBackgroundAlpha(.5f)
                } else {
                    scalePopupWindow.showAtLocation(
                        this@InvestmentActivity.findViewById<LinearLayout>(R.id.base_layout),
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                    setBackgroundAlpha(.5f)
                    scalePopupWindow.dismiss()
                }


            }
        }


        findViewById<LinearLayout>(R.id.item_production_time).apply {
            setOnClickListener {
                hideSoftKeyboard()
                // Acts as a toggle: a second tap closes the open date popup, otherwise it opens at
                // the bottom with the dimmed background.
                if (datePickerPopupWindow.isShowing) {
                    datePickerPopupWindow.dismiss()
                } else {
                    datePickerPopupWindow.showAtLocation(
                        this@InvestmentActivity.findViewById<LinearLayout>(R.id.base_layout),
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                    setBackgroundAlpha(.5f)
                }


            }
        }


        //选择投入品类型，跳转列表
        findViewById<LinearLayout>(R.id.item_production_type).apply {
            setOnClickListener {
                hideSoftKeyboard()
                // The chosen type comes back through onActivityResult under SELECT_TYPE_RESULT.
                this@InvestmentActivity.startActivityForResult(
                    Intent(this@InvestmentActivity.context, InvestmentTypeActivity::class.java),
                    SELECT_TYPE_RESULT
                )
            }
        }

    }


    lateinit var scalePopupWindow: PopupWindow
    /**
     * Builds the unit popup once, reusing a single view whose list is refreshed by the adapter
     * rather than rebuilt each time it opens.
     */
    private fun initScalePopupWindow() {
        val popupInvestmentView =
            LayoutInflater.from(context)
                .inflate(R.layout.popup_recycler_view, null)


        popupInvestmentView.findViewById<RecyclerView>(R.id.recycler_view_popup).apply {

            layoutManager = LinearLayoutManager(this@InvestmentActivity.context)
        }
        popupInvestmentView.findViewById<RecyclerView>(R.id.recycler_view_popup).apply {
            adapter = popupScaleUnitRecyclerViewAdapter
        }
        popupInvestmentView.findViewById<RecyclerView>(R.id.recycler_view_popup)
            .addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
        popupScaleUnitRecyclerViewAdapter.notifyDataSetChanged()
        scalePopupWindow = PopupWindow(
            popupInvestmentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).apply {
            // Any way the popup closes, by a tap outside or dismiss(), restores full window
            // opacity set by setBackgroundAlpha.
            setOnDismissListener {
                setBackgroundAlpha(1f)
            }
            //设置各个控件的触摸事件
            isTouchable = true
            //设置点击外部可消失
            isFocusable = true
            isClippingEnabled = false
            //设置点击屏幕其他地方弹出框消失
            isOutsideTouchable = true

        }
    }

    lateinit var datePickerPopupWindow: PopupWindow
    @SuppressLint("InflateParams")
    private fun initDatePickerPopupWindow() {
        val popupInvestmentView =
            LayoutInflater.from(context)
                .inflate(R.layout.popup_date_picker, null)
        popupInvestmentView.findViewById<AppCompatTextView>(R.id.text_cancel).apply {
            setOnClickListener {
                datePickerPopupWindow.dismiss()
            }
        }
        popupInvestmentView.findViewById<AppCompatTextView>(R.id.text_ok).apply {

            // DatePicker months count from zero, so month + 1 is used: picking March yields month
            // 2 and the string carries 3.
            setOnClickListener {
                if (DateUtil.compareDate(
                        DateUtil.formatTime("${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).year}-${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).month + 1}- ${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).dayOfMonth}"),
                        DateUtil.formatTime("${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).year}-${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).month + 1}- ${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).dayOfMonth}")
                    )
                ) {
                    // The dates are stored and shown only when compareDate accepts the start and
                    // end pair; otherwise a toast appears and the popup stays open with the
                    // previous dates kept.
                    startDate =
                        DateUtil.formatTime("${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).year}-${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).month + 1}- ${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_start).dayOfMonth}")
                    endDate =
                        DateUtil.formatTime("${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).year}-${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).month + 1}- ${popupInvestmentView.findViewById<DatePicker>(R.id.date_picker_end).dayOfMonth}")
                    // Shows the range in the form "start - end" using the formatted strings just
                    // stored.
                    this@InvestmentActivity.findViewById<AppCompatTextView>(R.id.text_production_time).text =
                        "$startDate - $endDate"

                    datePickerPopupWindow.dismiss()

                } else Toast.makeText(
                    this@InvestmentActivity.context,
                    R.string.the_time_is_incorrect,
                    Toast.LENGTH_SHORT
                ).show()

            }
        }

        datePickerPopupWindow = PopupWindow(
            popupInvestmentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).apply {
            // Same dismiss handling as the unit popup, so the window brightens again after either
            // Cancel or an accepted OK.
            setOnDismissListener {
                setBackgroundAlpha(1f)
            }
            //设置各个控件的触摸事件
            isTouchable = true
            //设置点击外部可消失
            isFocusable = true
            isClippingEnabled = false
            //设置点击屏幕其他地方弹出框消失
            isOutsideTouchable = true

        }
    }


    /**
     * Changes the alpha of this activity's whole window: 0.5 while a popup is open, 1 once it is
     * dismissed.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    /**
     * Refills the shared list in place and notifies the adapter; with a non-empty result the first
     * unit becomes the default, so its id is sent even if the user never opens the popup. An empty
     * result leaves the id at its previous value.
     */
    override fun getScaleUnitListSuc(scaleUnitList: List<ScaleUnitDataBean.Data>) {
        this.scaleUnitList.clear()
        this.scaleUnitList.addAll(scaleUnitList)
        popupScaleUnitRecyclerViewAdapter.notifyDataSetChanged()

        if (scaleUnitList.isNotEmpty()) {
            this.scaleUnitId = scaleUnitList[0].scaleUnitId
            findViewById<AppCompatTextView>(R.id.text_production_size_unit).apply {
                text = scaleUnitList[0].scaleUnitDesc
            }
        }
    }


    override fun getPresenter(): InvestmentContract.Presenter? {
        return presenter
    }

    override fun setPresenter(presenter: InvestmentContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Re-enables the confirm button so the user can retry, then shows the presenter's value as a
     * toast through its toString text.
     */
    override fun error(obj: Any) {
        findViewById<AppCompatButton>(R.id.button_confirm_investment).isEnabled = true
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }


    /**
     * Updates the unit label and the id used by the confirm button in one step, keeping the two in
     * step.
     */
    fun selectScaleUnitSuc(scaleUnitDesc: String, scaleUnitId: Int) {

        findViewById<AppCompatTextView>(R.id.text_production_size_unit).apply {
            text = scaleUnitDesc
        }
        this.scaleUnitId = scaleUnitId
    }

    /**
     * Both dialog buttons close this screen; the positive one first opens the object list carrying
     * the new farm work id.
     */
    override fun investmentSuc(farmWorkId: Int) {
        findViewById<AppCompatButton>(R.id.button_confirm_investment).isEnabled = true
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.tips_investment_suc))
            .setMessage(getString(R.string.tips_add_object))
            .setPositiveButton(getString(R.string.add_single_object)) { dialog, _ ->
                dialog.dismiss()
                startActivity(
                    Intent(context, ObjectListActivity::class.java).putExtra(
                        "FARM_WORK_ID", farmWorkId
                    )
                )
                finish()
            }.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECT_TYPE_RESULT && resultCode == Activity.RESULT_OK) {
            // Only a successful result from the type list counts; a missing name turns into the
            // text "null" through toString on a null value.
            selectTypeName = data?.extras?.getString("SELECT_PRODUCTION_TYPE_NAME").toString()
            selectTypeId = data?.extras?.getInt("SELECT_PRODUCTION_TYPE_ID")!!
            findViewById<AppCompatTextView>(R.id.text_production_type).text = selectTypeName
        }

    }
}
