/*
 * Shows one production plan, either as a form for creating it or as a read-only view of an
 * existing one, depending on the PLAN_DETAIL_TYPE extra. In create mode, farm type, principal and
 * unit come back from selector activities started for a result, and a popup of two date pickers
 * sets the time range. Those results are kept in fields, and the check lists are sent back to the
 * selectors so a reopened picker shows earlier choices. The confirm button passes everything to
 * the presenter, which answers through createPlanSuc or error. In the other modes the presenter
 * loads the plan by PLAN_ID and getPlanDetailSuc fills the fields.
 */
package com.belvizo.agriculture.mvp.production.productionPlan.planDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.data.model.ProductionPlanDetailDataBean
import com.belvizo.agriculture.mvp.production.selectList.SelectFarmTypeListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectMemberListActivity
import com.belvizo.agriculture.mvp.production.selectList.SelectUnitListActivity
import com.belvizo.agriculture.util.DateUtil

import kotlinx.android.synthetic.main.activity_production_plan_detail.*

class ProductionPlanDetailActivity : BaseActivity(), ProductionPlanDetailContract.View {

    // Set only through setPresenter. Every call uses ?., so nothing is sent while it is null.
    private var presenter: ProductionPlanDetailContract.Presenter? = null

    private var selectFarmTypeName = ""
    // Sent to the farm type selector so it can restore its checks, and replaced whole by each OK
    // result.
    var farmTypeCheckList = arrayListOf<Int>()
    var memberCheckList = arrayListOf<Int>()
    private var selectMember = ""
    // Member ids that createPlan sends. This is kept apart from memberCheckList, which only goes
    // back to the member selector.
    private var selectMemberIdList = arrayListOf<Int>()
    var selectUnitId = -1
    var selectUnitName = ""
    // The unit's row in the unit selector, sent back to it as SELECT_UNIT_POSITION. It starts at
    // 0.
    var unitCheckedPosition = 0
    // Both dates stay empty until the OK button in the date popup accepts a pair.
    private var startDate = ""
    private var endDate = ""
    //农事类型
    private var FARM_TYPE_REQUEST_CODE = 102
    //生产单元
    private var UNIT_REQUEST_CODE = 103
    //负责人
    private var MEMBER_REQUEST_CODE = 104

    // Only initDatePickerPopupWindow assigns this, and only in create mode. It is read only from
    // create-mode listeners, so reading it in another mode would throw.
    lateinit var datePickerPopupWindow: PopupWindow

    override fun getContentViewId(): Int = R.layout.activity_production_plan_detail

    override fun initData() {
        setPresenter(ProductionPlanDetailPresenter(this, this))
    }

    override fun initView() {
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            //返回
            finish()
        }

        // A missing extra counts as 0, which means create mode.
        if (intent.getIntExtra("PLAN_DETAIL_TYPE", 0) == 0){
            //可编辑创建计划
            textview_title.text = getString(R.string.create_plan)
            button_confirm_finish.text = getString(R.string.commit_the_plan)
            text_task_remark.isEnabled = true


            // Must run before item_task_time can be tapped, because its listener reads the
            // lateinit popup.
            initDatePickerPopupWindow()

            item_task_type.setOnClickListener {
                startActivityForResult(Intent(context, SelectFarmTypeListActivity::class.java).putIntegerArrayListExtra("SELECT_FARM_TYPE_LIST", farmTypeCheckList), FARM_TYPE_REQUEST_CODE)
            }
            item_task_principal.setOnClickListener {
                hideSoftKeyboard()
                startActivityForResult(Intent(context, SelectMemberListActivity::class.java).putIntegerArrayListExtra("SELECT_MEMBER_LIST", memberCheckList), MEMBER_REQUEST_CODE)
            }
            item_task_location.setOnClickListener {
                hideSoftKeyboard()
                // AREA_ID is passed on from this activity's own intent, and is -1 when that extra
                // is absent.
                startActivityForResult(Intent(context, SelectUnitListActivity::class.java).putExtra("SELECT_UNIT_POSITION", unitCheckedPosition).putExtra("AREA_ID", intent.getIntExtra("AREA_ID", -1)), UNIT_REQUEST_CODE)
            }

            item_task_time.setOnClickListener {
                hideSoftKeyboard()
                // A second tap on the row closes the popup instead of stacking it.
                if (datePickerPopupWindow.isShowing){
                    datePickerPopupWindow.dismiss()
                }
                else{
                    datePickerPopupWindow.showAtLocation(base_layout, Gravity.BOTTOM, 0, 0)
                    // Dims the activity while the popup shows. The popup's dismiss listener sets
                    // the alpha back to 1.
                    setBackgroundAlpha(0.5f)
                }
            }

            button_confirm_finish.setOnClickListener {
                // Blocks repeat submits. error and createPlanSuc turn the button back on.
                button_confirm_finish.isEnabled = false
                // Fields the user never picked go out as their defaults: an empty name or an empty
                // member list; unit "-1" is refused by the presenter. A missing TENANT_ID or USER_ID in preferences is sent
                // as "-1".
                presenter?.createPlan(startDate, endDate, text_task_remark.text.toString(), selectFarmTypeName, selectMemberIdList, selectMember, selectUnitId.toString(), selectUnitName, getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("TENANT_ID", -1).toString(), getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("USER_ID", -1).toString())
            }

        }
        else{
            textview_title.text = getString(R.string.detail_of_plan)
            button_confirm_finish.text = getString(R.string.finish)
            text_task_remark.isEnabled = false

            button_confirm_finish.setOnClickListener {
                // USER_ID goes here as an Int, while createPlan gets it as a String. Both IDs fall
                // back to -1.
                presenter?.setPlanFinished(intent.getIntExtra("PLAN_ID", -1), getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE).getInt("USER_ID", -1))
            }

            presenter?.getPlanDetail(intent.getIntExtra("PLAN_ID", -1))

        }

        // Type 2 is view-only and hides the button. Any other non-zero type shows it as "finish".
        button_confirm_finish.visibility = if (intent.getIntExtra("PLAN_DETAIL_TYPE", 0) == 2) View.GONE else View.VISIBLE

    }

    private fun initDatePickerPopupWindow() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_date_picker, null)


        contentView.findViewById<AppCompatTextView>(R.id.text_cancel).setOnClickListener {
            datePickerPopupWindow.dismiss()
        }
        contentView.findViewById<AppCompatTextView>(R.id.text_ok).setOnClickListener {
            // DatePicker months count from 0, hence the +1: January gives 1. Each picker builds a
            // "year-month- day" string, with a space after the second dash, for
            // DateUtil.formatTime. The fields change only when DateUtil.compareDate accepts the
            // start/end pair. Otherwise a toast shows and the popup stays open.
            if (DateUtil.compareDate(DateUtil.formatTime("${contentView.findViewById<DatePicker>(R.id.date_picker_start).year}-${contentView.findViewById<DatePicker>(R.id.date_picker_start).month + 1}- ${contentView.findViewById<DatePicker>(R.id.date_picker_start).dayOfMonth}"), DateUtil.formatTime("${contentView.findViewById<DatePicker>(R.id.date_picker_end).year}-${contentView.findViewById<DatePicker>(R.id.date_picker_end).month + 1}- ${contentView.findViewById<DatePicker>(R.id.date_picker_end).dayOfMonth}"))){
                //时间正确
                startDate = DateUtil.formatTime("${contentView.findViewById<DatePicker>(R.id.date_picker_start).year}-${contentView.findViewById<DatePicker>(R.id.date_picker_start).month + 1}- ${contentView.findViewById<DatePicker>(R.id.date_picker_start).dayOfMonth}")
                // Rebuilds the same strings that were checked above, read again from the pickers.
                endDate = DateUtil.formatTime("${contentView.findViewById<DatePicker>(R.id.date_picker_end).year}-${contentView.findViewById<DatePicker>(R.id.date_picker_end).month + 1}- ${contentView.findViewById<DatePicker>(R.id.date_picker_end).dayOfMonth}")
                text_task_time.text = "$startDate - $endDate"

                datePickerPopupWindow.dismiss()
            }
            else{
                //时间错误
                Toast.makeText(context, R.string.the_time_is_incorrect, Toast.LENGTH_SHORT).show()
            }
        }

        // The last argument makes the popup focusable, so the pickers take input. Outside touches
        // are allowed below, so tapping elsewhere closes it.
        datePickerPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        datePickerPopupWindow.setOnDismissListener{
            setBackgroundAlpha(1f)
        }
        datePickerPopupWindow.isTouchable = true
        datePickerPopupWindow.isFocusable = true
        // Lets the popup extend past the screen edges.
        datePickerPopupWindow.isClippingEnabled = false
        datePickerPopupWindow.isOutsideTouchable = true
    }

    // Changes the alpha of the whole activity window, not of one view.
    private fun setBackgroundAlpha(bgAlpha : Float) {
        val lp : WindowManager.LayoutParams = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    // Fills the read-only fields from the loaded plan and joins the times with " - ", the same way
    // the create popup does.
    override fun getPlanDetailSuc(planDetailDataBean: ProductionPlanDetailDataBean.Data) {
        text_task_type.text = planDetailDataBean.farmWork
        text_task_location.text = planDetailDataBean.productUnitName
        text_task_time.text = "${planDetailDataBean.beginTime} - ${planDetailDataBean.endTime}"
        text_task_principal.text = planDetailDataBean.missionUserName
        text_task_remark.setText(planDetailDataBean.comment)
    }

    override fun getPresenter(): ProductionPlanDetailContract.Presenter? = presenter

    override fun setPresenter(presenter: ProductionPlanDetailContract.Presenter?) {
        this.presenter = presenter
    }

    // Turns the confirm button back on so the user can retry, and shows the error object's text.
    override fun error(obj: Any) {
        button_confirm_finish.isEnabled = true
        Toast.makeText(context, obj.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun setPlanFinishedSuc() {
        finish()
    }

    // Each branch runs only on RESULT_OK, so a cancelled selector leaves the earlier choice in
    // place. The !! throws if an OK result comes back without data, extras or the expected list or
    // name.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FARM_TYPE_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            //农事类型选择信息
            selectFarmTypeName = data?.extras?.getString("SELECT_FARM_TYPE_NAME")!!
            text_task_type.text = selectFarmTypeName
            farmTypeCheckList.clear()
            farmTypeCheckList.addAll(data.extras?.getIntegerArrayList("SELECT_FARM_TYPE_LIST")!!)
        }
        if (requestCode == UNIT_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            //生产单元选择信息
            selectUnitId = data?.extras?.getInt("SELECT_UNIT_ID")!!
            selectUnitName = data.extras?.getString("SELECT_UNIT_NAME")!!
            text_task_location.text = selectUnitName
            unitCheckedPosition = data.extras?.getInt("SELECT_UNIT_POSITION")!!
        }
        if (requestCode == MEMBER_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            //负责人选择信息
            selectMember = data?.extras?.getString("SELECT_MEMBER_NAME")!!
            // Clear then addAll replaces the ids, so picks from an earlier round do not pile up.
            selectMemberIdList.clear()
            selectMemberIdList.addAll(data.extras?.getIntegerArrayList("SELECT_MEMBER_ID")!!)
            memberCheckList.clear()
            memberCheckList.addAll(data.extras?.getIntegerArrayList("SELECT_MEMBER_LIST")!!)
            text_task_principal.text = selectMember
        }

    }

    // Turns the button back on before closing the screen after a successful create.
    override fun createPlanSuc() {
        button_confirm_finish.isEnabled = true
        finish()
    }
}
